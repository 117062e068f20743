/*
 * Records the text drawn into bitmaps by shadowing two native canvas classes. OnBitmap's
 * nInitRaster maps each new raster canvas to its bitmap and clears any text stored for that
 * bitmap; nDrawText then appends each drawn string to the entry of its canvas's bitmap before
 * calling the real native drawing. of(Bitmap) reads that entry by the bitmap's native handle. The
 * two static maps are shared by every thread that draws, hence the concurrent maps.
 */
package za.co.brivevik.android.app.tools;

import android.graphics.BaseCanvas;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNativeBaseCanvas;
import org.robolectric.shadows.ShadowNativeCanvas;

/**
 * Remembers the text drawn into each bitmap (native graphics still draws it), so the start and the
 * tests can read text the app renders into images, as the widgets do. Installed by @Config(shadows).
 */
@Implements(value = BaseCanvas.class, minSdk = 26, isInAndroidSdk = false, callNativeMethodsByDefault = true)
public class DrawnText extends ShadowNativeBaseCanvas {
  /**
   * Native canvas handle to the native bitmap handle it draws into.
   */
  static final Map<Long, Long> bitmapOfCanvas = new ConcurrentHashMap<>();
  /**
   * Native bitmap handle to every string drawn into it since its last canvas was made, joined with
   * spaces.
   */
  static final Map<Long, String> textOfBitmap = new ConcurrentHashMap<>();

  /** The text drawn into a bitmap, or null. */
  public static String of(Bitmap b) {
    // A recycled bitmap gives null instead of looking up its handle.
    return b.isRecycled() ? null : textOfBitmap.get(b.getNativeInstance());
  }

  /** Calls the real native method (Robolectric binds it as $$robo$$NAME$nativeBinding). */
  static Object real(Class<?> c, String name, Object... args) {
    // Matches by the bound name and argument count; with two or more arguments the second
    // parameter type must accept args[1], which tells apart overloads that differ there (a String
    // versus a char[] text). The method is static, so it is invoked on null, and boxed arguments
    // are unboxed to the native primitives.
    for (Method m : c.getDeclaredMethods())
      if (m.getName().equals("$$robo$$" + name + "$nativeBinding") && m.getParameterCount() == args.length
          && (args.length < 2 || m.getParameterTypes()[1].isInstance(args[1]))) {
        try {
          m.setAccessible(true);
          return m.invoke(null, args);
        } catch (ReflectiveOperationException e) {
          throw new IllegalStateException(e);
        }
      }
    throw new IllegalStateException("no native " + name);
  }

  @Implementation
  protected static void nDrawText(long canvas, String text, int start, int end, float x, float y, int flags, long paint) {
    Long b = bitmapOfCanvas.get(canvas);
    // merge stores the first string and appends later ones after a space, e.g. "12" then "km"
    // gives "12 km"; canvases not made through nInitRaster are not in the map and record nothing.
    if (b != null) textOfBitmap.merge(b, text.substring(start, end), (a, n) -> a + " " + n);
    // The text is still drawn natively, so the bitmap's pixels are unchanged.
    real(BaseCanvas.class, "nDrawText", canvas, text, start, end, x, y, flags, paint);
  }

  /** Ties each raster canvas to its bitmap. */
  @Implements(value = Canvas.class, minSdk = 26, isInAndroidSdk = false, callNativeMethodsByDefault = true)
  public static class OnBitmap extends ShadowNativeCanvas {
    @Implementation
    protected static long nInitRaster(long bitmap) {
      // The reflective call returns the native long boxed, hence the cast.
      long canvas = (Long) real(Canvas.class, "nInitRaster", bitmap);
      bitmapOfCanvas.put(canvas, bitmap);
      // A new canvas on a bitmap starts its text empty, so redrawing an image does not keep the
      // earlier text.
      textOfBitmap.remove(bitmap);
      return canvas;
    }
  }
}
