/*
 * Empty common parent for the payloads IMMessage stores.
 */
package com.quametec.xinhuar.manager.im;

public class IMMessageBaseData {
}
