/*
 * Declares the app-scoped C2D_MESSAGE permission name as a string constant.
 */
package com.jalsanex.christmassong;

public final class Manifest {
    public static final class permission {
        //用于允许应用程序接收cloud to device messaging（"C2DM"）定向消息。
        public static final String C2D_MESSAGE= "com.jalsanex.christmassong.permission.C2D_MESSAGE";
    }
}
