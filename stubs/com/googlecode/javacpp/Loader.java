// Stands in for the old JavaCPP Loader: the native size of a JavaCV struct type, read from
// the OpenCV struct of the same name in org.bytedeco:opencv.
package com.googlecode.javacpp;

import org.bytedeco.javacpp.Pointer;

public class Loader {

	public static int sizeof(Class<?> type) {
		try {
			return org.bytedeco.javacpp.Loader.sizeof(Class.forName("org.bytedeco.opencv.opencv_core." + type.getSimpleName()).asSubclass(Pointer.class));
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException("no native struct for " + type, e);
		}
	}
}

