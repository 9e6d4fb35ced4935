package com.fenbenex.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A comment. comment_type ending in "1" is text; otherwise audio holds the path of the voice.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Comment implements Serializable {
	private static final long serialVersionUID = 1L;
	private int comment_id;
	private String comment_content;
	private String comment_type;
	private String audio;
	private long creation_date;
	private User user_info;
	private User to_user_info;
	private ExpertVideo expert_video;

	/**
	 * The video attached to an expert's comment.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class ExpertVideo implements Serializable {
		private static final long serialVersionUID = 1L;
		private String video_image;
		private String video_url;

		public String getVideo_image() {
			return video_image;
		}

		public void setVideo_image(String video_image) {
			this.video_image = video_image;
		}

		public String getVideo_url() {
			return video_url;
		}

		public void setVideo_url(String video_url) {
			this.video_url = video_url;
		}
	}

	public int getComment_id() {
		return comment_id;
	}

	public void setComment_id(int comment_id) {
		this.comment_id = comment_id;
	}

	public String getComment_content() {
		return comment_content;
	}

	public void setComment_content(String comment_content) {
		this.comment_content = comment_content;
	}

	public String getComment_type() {
		return comment_type;
	}

	public void setComment_type(String comment_type) {
		this.comment_type = comment_type;
	}

	public String getAudio() {
		return audio;
	}

	public void setAudio(String audio) {
		this.audio = audio;
	}

	public long getCreation_date() {
		return creation_date;
	}

	public void setCreation_date(long creation_date) {
		this.creation_date = creation_date;
	}

	public User getUser_info() {
		return user_info;
	}

	public void setUser_info(User user_info) {
		this.user_info = user_info;
	}

	public User getTo_user_info() {
		return to_user_info;
	}

	public void setTo_user_info(User to_user_info) {
		this.to_user_info = to_user_info;
	}

	public ExpertVideo getExpert_video() {
		return expert_video;
	}

	public void setExpert_video(ExpertVideo expert_video) {
		this.expert_video = expert_video;
	}
}
