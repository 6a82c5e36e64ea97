package com.xiuba.lib.model;

/**
 * A page of the list of families.
 */
public class FamilyListResult extends ListResult<FamilyInfoResult.Data> {
}
