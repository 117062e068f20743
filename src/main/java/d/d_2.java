/*
 * Declares a writable byte channel that also extends s; most of its methods return d_2, so calls
 * can be chained.
 */
package d;

import java.io.OutputStream;
import java.nio.channels.WritableByteChannel;

public interface d_2 extends s, WritableByteChannel {

  long a(t source);

  c_2 b();

  d_2 b(String string);

  d_2 c(byte[] source);

  d_2 c(byte[] source, int offset, int count);

  OutputStream c();

  d_2 d(f value);

  d_2 e();

  @Override void flush();

  d_2 g(int value);

  d_2 h(int value);

  d_2 i(int value);

  d_2 m(long value);

  d_2 n(long value);

  d_2 y();
}
