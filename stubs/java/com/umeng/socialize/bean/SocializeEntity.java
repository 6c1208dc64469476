/*
 * Stand-in for the Umeng share SDK (the share platforms are not here): what a finished share hands its listener.
 */
package com.umeng.socialize.bean;

public class SocializeEntity {
}
