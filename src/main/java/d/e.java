/*
 * Declares a readable byte channel that also extends t, with reads of bytes, byte arrays, strings
 * by Charset, short, int and long values. Several methods declare EOFException, so callers of
 * those reads must handle it. None of the members carries an implementation here.
 */
package d;

import java.io.EOFException;
import java.io.InputStream;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.Charset;

public interface e extends t, ReadableByteChannel {

  long a(byte value);

  long a(s sink);

  String a(Charset charset);

  void a(long count) throws EOFException;

  void a(c_2 sink, long count) throws EOFException;

  void a(byte[] sink) throws EOFException;

  boolean a(long offset, f value);

  c_2 b();

  boolean b(long count);

  f d(long count) throws EOFException;

  String f(long count);

  boolean f();

  InputStream g();

  byte[] h(long count) throws EOFException;

  byte i() throws EOFException;

  void i(long count);

  short j() throws EOFException;

  int k() throws EOFException;

  long l() throws EOFException;

  short m() throws EOFException;

  int n() throws EOFException;

  long o() throws EOFException;

  long p() throws EOFException;

  String r();

  String s();

  byte[] u();
}
