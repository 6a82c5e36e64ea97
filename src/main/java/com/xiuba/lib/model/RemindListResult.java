package com.xiuba.lib.model;

import com.xiuba.lib.config.type.TopicType;

/**
 * Reminders of replies on the user's topics and comments; the content is the topic's title.
 */
public class RemindListResult extends ListResult<RemindListResult.Data> {

	public static class Data extends MessageData {
		private TopicType topic_type;
		private String topic_id;
		private String nick_name;

		public String getId() {
			return _id;
		}

		public TopicType getTopicType() {
			return topic_type;
		}

		public String getTopicId() {
			return topic_id;
		}

		/** Who replied. */
		public String getNickName() {
			return nick_name;
		}

		public void markRead() {
			read = true;
		}
	}
}
