package com.dorvatix.platform.drinkingwar;

/**
 * GCM 연동 permission 설정.
 * <permission
 android:name="com.example.[앱패키지명].permission.C2D_MESSAGE"
 android:protectionLevel="signature" />

 <uses-permission android:name="com.example.[앱패키지명].permission.C2D_MESSAGE" />
 */
public final class Manifest {
     public static final class permission {
        public static final String C2D_MESSAGE="com.dorvatix.platform.drinkingwar.permission.C2D_MESSAGE";
    }
}
