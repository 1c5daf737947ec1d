package app.engine;

import platforms.text.Engine;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Breaks text into lines that fit a width, measured with the fonts' glyph advances. Widths are
 * design pixels.
 */
public final class TextWrapper
{
  private static Hashtable[] advances;
  private static int[] spaceWidths;
  private static int[] tabWidths;
  
  /**
   * Reads every font size's advances from the engine's glyph rows (advance at index 1).
   */
  public static void initialize()
  {
    // There are font sizes 0 to 23. Any other size index is out of range for these arrays.
    advances = new Hashtable[24];
    spaceWidths = new int[24];
    tabWidths = new int[24];
    for (short size = 0; size < 24; size++)
    {
      int[][] glyphs = Engine.getGlyphData(size);
      advances[size] = new Hashtable();
      for (int i = 0; i < glyphs.length; i++) {
        // Glyph row index 0 is the character code and index 1 its advance.
        advances[size].put(new Character((char)glyphs[i][0]), new Integer(glyphs[i][1]));
      }
      // Metrics index 1 is the space width and index 2 the tab width.
      spaceWidths[size] = Engine.getMetrics(size)[1];
      tabWidths[size] = Engine.getMetrics(size)[2];
    }
  }
  
  private static int measure(short size, String text)
  {
    int width = 0;
    for (int i = 0; i < text.length(); i++)
    {
      char c = text.charAt(i);
      Integer advance = (Integer)advances[size].get(new Character(c));
      // A glyph row wins over the space and tab metrics. Any other character without a row adds 0.
      if (advance != null) {
        width += advance.intValue();
      } else if (c == ' ') {
        width += spaceWidths[size];
      } else if (c == '\t') {
        width += tabWidths[size];
      }
    }
    return width;
  }
  
  /**
   * Returns the lines as Strings. The text is first split at its newlines; with breakLines each
   * part is then broken at spaces so that its lines fit maxWidth (a word wider than maxWidth
   * gets a line of its own), without it each part stays one line.
   */
  public static Vector wrap(short size, String text, int maxWidth, boolean breakLines)
  {
    Vector lines = new Vector();
    int start = 0;
    while (true)
    {
      int end = text.indexOf('\n', start);
      // "a\nb\n" gives "a", "b" and a final "". Empty text gives one empty line.
      String part = end < 0 ? text.substring(start) : text.substring(start, end);
      if (breakLines) {
        wrapPart(size, part, maxWidth, lines);
      } else {
        lines.addElement(part);
      }
      if (end < 0) {
        return lines;
      }
      start = end + 1;
    }
  }
  
  private static void wrapPart(short size, String part, int maxWidth, Vector lines)
  {
    StringBuffer line = new StringBuffer();
    int lineWidth = 0;
    int start = 0;
    // The <= lets the text after the last space be read as a word. An empty part still yields one
    // empty line.
    while (start <= part.length())
    {
      int end = part.indexOf(' ', start);
      if (end < 0) {
        end = part.length();
      }
      String word = part.substring(start, end);
      int wordWidth = measure(size, word);
      // With maxWidth 100, space 5 and a line of 80, a word of 20 makes 105, so it starts a new
      // line. A word on an empty line is never moved, however wide.
      if ((line.length() > 0) && (lineWidth + spaceWidths[size] + wordWidth > maxWidth))
      {
        lines.addElement(line.toString());
        line.setLength(0);
        lineWidth = 0;
      }
      else if (start > 0)
      {
        line.append(' ');
        lineWidth += spaceWidths[size];
      }
      line.append(word);
      lineWidth += wordWidth;
      start = end + 1;
    }
    // The last line is always added, even when empty.
    lines.addElement(line.toString());
  }
}
