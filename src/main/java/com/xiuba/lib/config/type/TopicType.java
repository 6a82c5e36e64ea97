package com.xiuba.lib.config.type;

/**
 * Where a topic lives: the official board or a family.
 */
public enum TopicType {
	OFFICIAL_TOPIC, FAMILY_TOPIC
}
