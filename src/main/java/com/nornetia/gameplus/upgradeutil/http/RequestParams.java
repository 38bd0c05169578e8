/*
 * Collects form fields and turns them into a UTF-8 url-encoded body for HttpUtils.send.
 */
package com.nornetia.gameplus.upgradeutil.http;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Consts;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;

public class RequestParams {
	private List<NameValuePair> bodyParams = new ArrayList<NameValuePair>();

	/**
	 * Appends in order and keeps duplicates, so the same name can appear twice in the form.
	 */
	public void addBodyParameter(List<NameValuePair> nameValuePairs) {
		bodyParams.addAll(nameValuePairs);
	}

	/** The body parameters as a form, or null when there are none. */
	public HttpEntity getEntity() {
		return bodyParams.isEmpty() ? null : new UrlEncodedFormEntity(bodyParams, Consts.UTF_8);
	}
}
