package com.pelranor.common;

import android.os.Build;

import java.io.File;

/**
 * Tells an emulator from a phone by what emulators leave behind: their Build fields, the qemu
 * system properties and the qemu device files.
 */
public class EmulatorDetectHelper {
	private static final String[] QEMU_FILES = { "/dev/socket/qemud", "/dev/qemu_pipe", "/dev/goldfish_pipe",
			"/system/lib/libc_malloc_debug_qemu.so", "/sys/qemu_trace", "/system/bin/qemu-props" };
	private static EmulatorDetectHelper instance;

	public static synchronized EmulatorDetectHelper getInstance() {
		if (instance == null) {
			instance = new EmulatorDetectHelper();
		}
		return instance;
	}

	public boolean detectEmulator() throws Exception {
		// Google's and Genymotion's emulator images name themselves in these fields.
		if (Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
				|| Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
				|| Build.MANUFACTURER.contains("Genymotion") || Build.HARDWARE.matches("goldfish|ranchu|vbox86")
				|| Build.PRODUCT.matches("sdk|sdk_.*|google_sdk|vbox86p|emulator|simulator")
				|| (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))) {
			return true;
		}
		if ("1".equals(DeviceInfoUtils.getSystemProperty("ro.kernel.qemu"))
				|| "1".equals(DeviceInfoUtils.getSystemProperty("ro.boot.qemu"))) {
			return true;
		}
		for (String path : QEMU_FILES) {
			if (new File(path).exists()) {
				return true;
			}
		}
		return false;
	}
}
