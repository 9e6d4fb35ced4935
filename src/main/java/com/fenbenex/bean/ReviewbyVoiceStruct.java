/*
 * Response wrapper that holds a list of Voice audio entries from audio_list and one EventComment
 * from reviewinfo. The two are set independently, so either one may be null while the other is
 * filled.
 */
package com.fenbenex.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ReviewbyVoiceStruct extends BaseStruct {
	private ArrayList<Voice> audio_list;
	private EventComment reviewinfo;

	public ArrayList<Voice> getAudio_list() {
		return audio_list;
	}

	public void setAudio_list(ArrayList<Voice> audio_list) {
		this.audio_list = audio_list;
	}

	public EventComment getReviewinfo() {
		return reviewinfo;
	}

	public void setReviewinfo(EventComment reviewinfo) {
		this.reviewinfo = reviewinfo;
	}
}
