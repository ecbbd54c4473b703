/*
 * Static helpers for the wallpaper code: colour and range arithmetic, random numbers from the
 * application's shared generator, direct native-order buffers for GL pointer calls, and version
 * lookups for an installed package.
 */
package com.elvodex.livewallpaper.tools;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.elvodex.livewallpaper.beach.lite.CustomApplication;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Random;

public class Utils {

  /**
   * The colour's red, green and blue as floats from 0 to 1, as glColor4f takes them.
   */
  public static float[] colorToRGB(int color) {
    // Alpha is dropped. For example, 0xff0d47a1 gives 13/255, 71/255 and 161/255, about 0.051,
    // 0.278 and 0.631.
    return new float[] {
        ((color >> 16) & 0xff) / 255.0f,
        ((color >> 8) & 0xff) / 255.0f,
        (color & 0xff) / 255.0f };
  }

  /**
   * min to max, both inclusive.
   */
  public static int getRandomInt(Random generator, int min, int max) {
    // nextInt needs a positive bound, so max must not be below min. With min 2 and max 5 it draws
    // nextInt(4), which is 0 to 3, giving 2 to 5.
    return min + generator.nextInt(max - min + 1);
  }

  public static int getRandomIntIn(int min, int max) {
    return getRandomInt(CustomApplication.getGenerator(), min, max);
  }

  /**
   * min inclusive, max exclusive.
   */
  public static int getRandomIntEx(int min, int max) {
    // Here max must exceed min, since nextInt(0) throws.
    return min + CustomApplication.getGenerator().nextInt(max - min);
  }

  public static float getRandomFloat(Random generator, float min, float max) {
    return min + generator.nextFloat() * (max - min);
  }

  public static float getRandomFloat(float min, float max) {
    return getRandomFloat(CustomApplication.getGenerator(), min, max);
  }

  /**
   * Where value lies from start (0) to end (1).
   */
  public static float normalize(float start, float end, float value) {
    // Not clamped: start 10, end 20, value 25 gives 1.5. When start equals end, the division gives
    // infinity or NaN.
    return (value - start) / (end - start);
  }

  /**
   * value mapped from inMin..inMax onto outMin..outMax.
   */
  public static float normalizeBetweenRange(float inMin, float inMax, float value, float outMin, float outMax) {
    // For example, inMin 0, inMax 10, value 5, outMin 100, outMax 200 gives 100 + 0.5 × 100 = 150.
    return outMin + normalize(inMin, inMax, value) * (outMax - outMin);
  }

  public static Integer[] convert(int[] values) {
    Integer[] result = new Integer[values.length];
    for (int i = 0; i < values.length; i++) {
      result[i] = values[i];
    }
    return result;
  }

  public static FloatBuffer makeFloatBuffer(float[] values) {
    // Direct and in native byte order, as the GL pointer calls need; each float takes four bytes.
    // The position is rewound after filling so GL reads from the first element.
    FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    buffer.put(values);
    buffer.position(0);
    return buffer;
  }

  public static ByteBuffer makeByteBuffer(byte[] values) {
    ByteBuffer buffer = ByteBuffer.allocateDirect(values.length).order(ByteOrder.nativeOrder());
    buffer.put(values);
    buffer.position(0);
    return buffer;
  }

  public static String getAppVersionName(String packageName) {
    PackageInfo info = getPackageInfo(packageName);
    // A package that isn't installed gives an empty name here and 0 below, not an error.
    return info == null ? "" : info.versionName;
  }

  public static int getAppVersionCode(String packageName) {
    PackageInfo info = getPackageInfo(packageName);
    return info == null ? 0 : info.versionCode;
  }

  private static PackageInfo getPackageInfo(String packageName) {
    try {
      return CustomApplication.getContext().getPackageManager().getPackageInfo(packageName, 0);
    } catch (PackageManager.NameNotFoundException e) {
      return null;
    }
  }
}
