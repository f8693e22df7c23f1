/*
 * Passes characters through to the wrapped writer but drops every carriage return, so CRLF line
 * endings come out as LF.
 */
package modelobjects.util;

import java.io.FilterWriter;
import java.io.IOException;
import java.io.Writer;

/** A FilterWriter that removes carriage returns.
 */
public class NewlineFixerFilterWriter extends FilterWriter {
  Writer out;
  
  public NewlineFixerFilterWriter(Writer out) {
    super(out);
    this.out = out;
  }

  /**
   * Array and string writes go one character at a time through write(int), so the filtering lives
   * in one place.
   */
  public void write(char cbuf[], int offset, int len) throws IOException {
    for (int i=0; i<len; i++)
      write(cbuf[i+offset]);
  }

  public void write(String str, int offset, int len) throws IOException {
    for (int i=0; i<len; i++)
      write(str.charAt(i+offset));
  }

  public void write(int c) throws IOException {
    if (c != '\r')
      super.write(c);
  }
}
