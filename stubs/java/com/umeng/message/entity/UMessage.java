/*
 * Stand-in for the Umeng push SDK's message: the url that a tapped notification opens.
 */
package com.umeng.message.entity;

public class UMessage {
	public String url;
}
