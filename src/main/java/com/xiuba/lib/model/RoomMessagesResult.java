package com.xiuba.lib.model;

import com.google.gson.JsonObject;

/**
 * The messages a room's channel got: the list since the count asked for; count is where the next
 * ask starts.
 */
public class RoomMessagesResult extends ListResult<JsonObject> {
}
