/*
 * Declares the bridge from Java to native code. Each static native method is bound to code in a
 * native library and carries data such as paycodes, coin counts, paths or network replies to the
 * game.
 */
package com.selvavel.aixiaochu;

public class jniHelper
{
    public static native void SendInfo();
    public static native void SendInfoNotDoing();
    public static native void SendInfoPur(String paycode);
    public static native void BuyResultCode(int code);
    public static native void SendInfoForintegral(int noPaySum);
    public static native void SendVersion(int a,String b);
    public static native void SendWhichNum(boolean anliu);
    public static native void SendVersionResource(String path);
    public static native void SendNet(String typestring);
}
