/*
 * Turns a fetched HTML-like page into two parallel static lists, texts and tags, for other code to
 * read. The constructor scans for '<' and reads the tag name up to the first space or '>'. For
 * each recognised tag it appends the inner text, plus a second value for A, FONT and some INPUT
 * types, then jumps past the closing tag. extractBetween is the shared helper for attribute values
 * and for the ip and port fields read by HttpFetchThread. Entries accumulate, so callers clear the
 * lists before constructing a parser.
 */
import java.util.Vector;

public final class HtmlParser
{
    /**
     * Returns the text between the first s1 and the first s2 after it. It returns "" when s1 is
     * absent, s2 is absent, or s2 immediately follows s1. Example: "<ip>abc</ip>" with "<ip>" and
     * "</ip>" gives j = 0, l = 4, k = 3, and the result s.substring(4, 7) = "abc".
     */
    public static String extractBetween(String s, String s1, String s2)
    {
        String s3 = "";
        int l = s1.length();
        int j = indexOfText(s, s1);
        // When s1 is missing, j is -1 and nothing after it is searched.
        String s4 = j >= 0 ? s.substring(j + l) : "";
        int k = indexOfText(s4, s2);
        // Requiring k > 0 means an empty value such as href="" also yields "".
        if(j >= 0 & k > 0)
            s3 = s.substring(j + l, (j + l) + k);
        return s3;
    }

    private static int indexOfText(String s, String s1)
    {
        return s.indexOf(s1);
    }

    /**
     * Makes a single pass with l pointing at each '<'. Every paired tag searches
     * case-insensitively for its closing tag, starting just after the opening tag, and stores the
     * raw inner text. It then moves l so that the loop's l++ lands on the first character after
     * the closing tag. Nested tags therefore stay inside the stored text: "<p><b>x</b></p>" gives
     * one P entry "<b>x</b>" and no B entry.
     */
    public HtmlParser(String s)
    {
        try
        {
            int i = s.length();
            String s2 = "";
            int j = 0;
            for(int l = 0; l < i; l++)
            {
                if(s.charAt(l) != '<')
                    continue;
                // The tag name ends at whichever comes first after '<': the first space or the
                // first '>'. Example: "<a href=\"u\">" gives k = 1, i1 = 10 and the name "a".
                int k = s.substring(l + 1).indexOf(" ");
                int i1 = s.substring(l + 1).indexOf(">");
                // If no later '>' exists, the loop ends; with no later space the name ends at '>'.
                if(i1 == -1)
                    break;
                String s1 = s.substring(l + 1, (l + 1) + (k <= i1 & k != -1 ? k : i1));
                if(s1.toUpperCase().equals("BR"))
                {
                    // Content starts after the four characters "<BR>", which assumes the opening
                    // tag has no attributes. The same holds for MAX99, P, B, PRE, CENTER, LI, DD,
                    // DT, TITLE and I.
                    if((j = s.substring(l + 4).toUpperCase().indexOf("</BR>")) == -1)
                    {
                        CommandHandler.showAlert("Error", "An error occured while parsing html", "", "Continue");
                        break;
                    }
                    s2 = s.substring(l + 4, (l + 4) + j);
                    // The closing "</BR>" ends at l + 9 + j, so adding 8 + j leaves the loop's
                    // increment to reach it. Example: "<br>hi</br>" at l = 0 gives j = 2 and entry
                    // "hi", then l becomes 10 and then 11, the end of the string.
                    l += 8 + j;
                    texts.addElement(s2);
                    tags.addElement("BR");
                    continue;
                }
                if(s1.toUpperCase().equals("MAX99"))
                {
                    if((j = s.substring(l + 7).toUpperCase().indexOf("</MAX99>")) == -1)
                    {
                        CommandHandler.showAlert("Error", "An error occured while parsing html", "", "Continue");
                        break;
                    }
                    s2 = s.substring(l + 7, (l + 7) + j);
                    // The seven-character opening tag plus the eight-character closing tag put the
                    // end at l + 15 + j. Every paired tag advances by the sum of its two tag
                    // lengths minus one.
                    l += 14 + j;
                    texts.addElement(s2);
                    tags.addElement("MAX99");
                    continue;
                }
                if(s1.toUpperCase().equals("P"))
                {
                    if((j = s.substring(l + 3).toUpperCase().indexOf("</P>")) == -1)
                    {
                        CommandHandler.showAlert("Error", "An error occured while parsing html", "", "Continue");
                        break;
                    }
                    s2 = s.substring(l + 3, (l + 3) + j);
                    texts.addElement(s2);
                    tags.addElement("P");
                    l += 2 + 2 + 2 + j;
                    continue;
                }
                if(s1.toUpperCase().equals("B"))
                {
                    if((j = s.substring(l + 3).toUpperCase().indexOf("</B>")) == -1)
                    {
                        CommandHandler.showAlert("Error", "An error occured while parsing html", "", "Continue");
                        break;
                    }
                    s2 = s.substring(l + 3, (l + 3) + j);
                    texts.addElement(s2);
                    tags.addElement("B");
                    l += 2 + 2 + 2 + j;
                    continue;
                }
                if(s1.toUpperCase().equals("A"))
                {
                    // Content starts right after "<A", so it includes the attributes. The href
                    // value and the text after the first '>' become two consecutive entries, both
                    // tagged A.
                    if((j = s.substring(l + 2).toUpperCase().indexOf("</A>")) == -1)
                    {
                        CommandHandler.showAlert("Error", "An error occured while parsing html", "", "Continue");
                        break;
                    }
                    String content = s.substring(l + 2, (l + 2) + j);
                    String href = extractBetween(content, "href=\"", "\"");
                    s2 = content.substring(content.indexOf(">") + 1);
                    texts.addElement(href);
                    texts.addElement(s2);
                    tags.addElement("A");
                    tags.addElement("A");
                    // "</A>" ends at l + 2 + j + 4, so 5 + j plus the loop increment lands just
                    // after it.
                    l += 5 + j;
                    continue;
                }
                if(s1.toUpperCase().equals("PRE"))
                {
                    if((j = s.substring(l + 5).toUpperCase().indexOf("</PRE>")) == -1)
                    {
                        CommandHandler.showAlert("Error", "An error occured while parsing html", "", "Continue");
                        break;
                    }
                    s2 = s.substring(l + 5, (l + 5) + j);
                    texts.addElement(s2);
                    tags.addElement("PRE");
                    l += 2 + 3 + 5 + j;
                    continue;
                }
                if(s1.toUpperCase().equals("CENTER"))
                {
                    if((j = s.substring(l + 8).toUpperCase().indexOf("</CENTER>")) == -1)
                    {
                        CommandHandler.showAlert("Error", "An error occured while parsing html", "", "Continue");
                        break;
                    }
                    s2 = s.substring(l + 8, (l + 8) + j);
                    texts.addElement(s2);
                    tags.addElement("CENTER");
                    l += 2 + 6 + 8 + j;
                    continue;
                }
                if(s1.toUpperCase().equals("LI"))
                {
                    if((j = s.substring(l + 4).toUpperCase().indexOf("</LI>")) == -1)
                    {
                        CommandHandler.showAlert("Error", "An error occured while parsing html", "", "Continue");
                        break;
                    }
                    s2 = s.substring(l + 4, (l + 4) + j);
                    texts.addElement(s2);
                    tags.addElement("LI");
                    l += 8 + j;
                    continue;
                }
                // HR, DL, BASE and SELECT add nothing; the scan continues at the next character.
                if(s1.toUpperCase().equals("HR"))
                    continue;
                if(s1.toUpperCase().equals("DD"))
                {
                    if((j = s.substring(l + 4).toUpperCase().indexOf("</DD>")) == -1)
                    {
                        CommandHandler.showAlert("Error", "An error occured while parsing html", "", "Continue");
                        break;
                    }
                    s2 = s.substring(l + 4, (l + 4) + j);
                    texts.addElement(s2);
                    tags.addElement("DD");
                    l += 8 + j;
                    continue;
                }
                if(s1.toUpperCase().equals("DL"))
                    continue;
                if(s1.toUpperCase().equals("DT"))
                {
                    if((j = s.substring(l + 4).toUpperCase().indexOf("</DT>")) == -1)
                    {
                        CommandHandler.showAlert("Error", "An error occured while parsing html", "", "Continue");
                        break;
                    }
                    s2 = s.substring(l + 4, (l + 4) + j);
                    texts.addElement(s2);
                    tags.addElement("DT");
                    l += 8 + j;
                    continue;
                }
                if(s1.toUpperCase().equals("FONT"))
                {
                    if((j = s.substring(l + 5).toUpperCase().indexOf("</FONT>")) == -1)
                    {
                        CommandHandler.showAlert("Error", "An error occured while parsing html", "", "Continue");
                        break;
                    }
                    // Content again starts after "<FONT" and includes the attributes. The colour
                    // is pushed first and the visible text second, both tagged FONT, and 11 + j
                    // skips past "</FONT>".
                    String content = s.substring(l + 5, (l + 5) + j);
                    String color = extractBetween(content, "color=\"", "\"");
                    // Only "#RRGGBB" colours are used, anything else falls back to red
                    if(color.length() > 0 && color.charAt(0) == '#')
                        color = color.substring(1);
                    else
                        color = "FF0000";
                    texts.addElement(color);
                    tags.addElement("FONT");
                    s2 = content.substring(content.indexOf(">") + 1);
                    texts.addElement(s2);
                    tags.addElement("FONT");
                    l += 11 + j;
                    continue;
                }
                if(s1.toUpperCase().equals("IMG"))
                {
                    // IMG has no closing tag: j locates the "/>" that ends the element, and 5 + j
                    // plus the increment lands after it.
                    if((j = s.substring(l + 4).toUpperCase().indexOf("/>")) == -1)
                    {
                        CommandHandler.showAlert("Error", "An error occured while parsing html", "", "Continue");
                        break;
                    }
                    String content = s.substring(l + 4, (l + 4) + j);
                    String src = extractBetween(content, "src=\"", "\"");
                    texts.addElement(src);
                    tags.addElement("IMG");
                    // The loader is given the src value and its index in texts, which is the entry
                    // just added.
                    ImageLoader loader = new ImageLoader(src, texts.size() - 1);
                    loader.start();
                    l += 2 + 3 + j;
                    continue;
                }
                if(s1.toUpperCase().equals("BASE"))
                    continue;
                if(s1.toUpperCase().equals("TITLE"))
                {
                    if((j = s.substring(l + 7).toUpperCase().indexOf("</TITLE>")) == -1)
                    {
                        CommandHandler.showAlert("Error", "An error occured while parsing html", "", "Continue");
                        break;
                    }
                    String title = s.substring(l + 7, (l + 7) + j);
                    texts.addElement(title);
                    tags.addElement("TITLE");
                    l += 2 + 5 + 7 + j;
                    continue;
                }
                if(s1.toUpperCase().equals("I"))
                {
                    if((j = s.substring(l + 3).toUpperCase().indexOf("</I>")) == -1)
                    {
                        CommandHandler.showAlert("Error", "An error occured while parsing html", "", "Continue");
                        break;
                    }
                    String italic = s.substring(l + 3, (l + 3) + j);
                    texts.addElement(italic);
                    tags.addElement("I");
                    l += 6 + j;
                    continue;
                }
                if(s1.toUpperCase().equals("FORM"))
                {
                    // FORM stores its action value and advances only past "<FORM", so the fields
                    // inside the form are still found by the normal '<' scan.
                    String action = extractBetween(s.substring(l + 5), "action=\"", "\"");
                    texts.addElement(action);
                    tags.addElement("FORM");
                    l += 5;
                    continue;
                }
                if(s1.toUpperCase().equals("INPUT"))
                {
                    // "<INPUT " is seven characters long. TEXT and HIDDEN add name then value,
                    // SUBMIT adds only its value, and 1 + 7 + j plus the increment lands just after
                    // the "/>"; for any other type nothing is added and l is not advanced.
                    String type = extractBetween(s.substring(l + 7), "type=\"", "\"");
                    if(type.toUpperCase().equals("TEXT"))
                    {
                        j = s.substring(l + 7).toUpperCase().indexOf("/>");
                        String name = extractBetween(s.substring(l + 7), "name=\"", "\"");
                        // The value is searched only up to the end of this element's "/>", while
                        // the name is searched in the whole remainder of the page.
                        String value = extractBetween(s.substring(l + 7, l + 9 + j), "value=\"", "\"");
                        texts.addElement(name);
                        tags.addElement("INPUT_TXT");
                        texts.addElement(value);
                        tags.addElement("INPUT_TXT");
                        l += 1 + 7 + j;
                    } else
                    if(type.toUpperCase().equals("SUBMIT"))
                    {
                        j = s.substring(l + 7).toUpperCase().indexOf("/>");
                        String value = extractBetween(s.substring(l + 7), "value=\"", "\"");
                        texts.addElement(value);
                        tags.addElement("INPUT_BTN");
                        l += 1 + 7 + j;
                    } else
                    if(type.toUpperCase().equals("HIDDEN"))
                    {
                        j = s.substring(l + 7).toUpperCase().indexOf("/>");
                        String name = extractBetween(s.substring(l + 7), "name=\"", "\"");
                        String value = extractBetween(s.substring(l + 7), "value=\"", "\"");
                        texts.addElement(name);
                        tags.addElement("HIDDEN");
                        texts.addElement(value);
                        tags.addElement("HIDDEN");
                        l += 1 + 7 + j;
                    }
                    continue;
                }
                if(s1.toUpperCase().equals("SELECT"))
                    continue;
                // OPTION and any other unrecognised tag add nothing. The scan resumes at the next
                // character, so plain text around them is not stored.
                if(s1.toUpperCase().equals("OPTION"));
            }

        }
        catch(Exception exception)
        {
            // Any exception, such as an out-of-range substring near the end of the input, stops
            // parsing. Entries added before it stay in the vectors.
            CommandHandler.showAlert("Error", "An error occured while parsing html, reason : " + exception.toString(), "", "Continue");
        }
    }

    /**
     * texts and tags are parallel: tags at index i names the element that produced texts at index
     * i. A, FONT, INPUT_TXT and HIDDEN each add two consecutive entries. The vectors persist
     * across parser instances, so callers clear them first.
     */
    public static Vector texts = new Vector();
    public static Vector tags = new Vector();

}
