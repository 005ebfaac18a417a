// Stand-in for the game's native library (the natives of jniHelper): prints each call and keeps it in calls.
package com.selvavel.aixiaochu;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(jniHelper.class)
public class ShadowJniHelper {
	public static final List<String> calls = new CopyOnWriteArrayList<>();

	private static void call(String name, Object arg) {
		String call = "jniHelper." + name + "(" + arg + ")";
		System.out.println(call);
		calls.add(call);
	}

	@Implementation
	protected static void SendInfoPur(String paycode) {
		call("SendInfoPur", paycode);
	}

	@Implementation
	protected static void BuyResultCode(int code) {
		call("BuyResultCode", code);
	}

	@Implementation
	protected static void SendVersionResource(String path) {
		call("SendVersionResource", path);
	}

	@Implementation
	protected static void SendNet(String typestring) {
		call("SendNet", typestring);
	}
}
