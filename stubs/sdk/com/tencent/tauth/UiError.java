package com.tencent.tauth;

/**
 * Stand-in for Tencent's QQ connect SDK: why a QQ sign-in failed.
 */
public class UiError {
}
