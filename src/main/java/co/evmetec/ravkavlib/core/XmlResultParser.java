package co.evmetec.ravkavlib.core;

import co.evmetec.ravkavlib.RavKavLog;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Minimal parser for XML result sets.
 * <p>
 * The parser extracts the attributes of ROW elements.
 */

public class XmlResultParser {
    /**
     * Holds parsed attributes from a single XML result row.
     * <p>
     * All fields are read from the attributes of the XML row element, with no intermediate
     * calculations or decoding.
     */
    public static class ParseResult {
        /** Channel identifier. A value of -2 indicates that no row was read.*/
        public int channelId;
        /** Date in string form. */
        public String fDate;
        /** Length of the inbound APDU. */
        public int inApduLength;
        /** The inbound APDU. */
        public String inApduPtr;

        @Override
        public String toString() {
            return "ParseResults{" +
                    "channelId=" + channelId +
                    ", fDate='" + fDate + '\'' +
                    ", inApduLength=" + inApduLength +
                    ", inApduPtr='" + inApduPtr + '\'' +
                    '}';
        }
    }

    private static void logError(String entryFunc, Exception e) {
        RavKavLog.error("XML Parser", entryFunc + e.getMessage());
    }

    /**
     * Non-ROW tags leave results untouched, which parseRow detects through its -2 marker. A
     * missing or non-numeric ChannelID or inApduLength makes parseInt throw.
     */
    private void readRow(XmlPullParser parser, ParseResult results) {
        String tag = parser.getName();
        if (!tag.contentEquals("ROW")) {
            return;
        }

        results.channelId = Integer.parseInt(parser.getAttributeValue(null, "ChannelID"));
        results.fDate = parser.getAttributeValue(null, "FDate");
        results.inApduLength = Integer.parseInt(parser.getAttributeValue(null, "inApduLength"));
        results.inApduPtr = parser.getAttributeValue(null, "inApduPtr");
    }

    /**
     * Parses the XML response and extracts result fields.
     *
     * @param xml XML response
     * @param rowIndex result row index (1-based)
     * @return ParseResult containing the extracted fields
     * @throws XmlParseException if parsing fails
     */
    public ParseResult parseRow(String xml, int rowIndex) throws XmlParseException {
        ParseResult results = new ParseResult();

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();

            parser.setInput(new StringReader(xml));
            int eventType = parser.getEventType();

            int realRow = 0;

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch(eventType) {
                    case XmlPullParser.START_TAG:
                        // The -2 marker shows whether this tag was a ROW. A ROW whose ChannelID is
                        // itself -2 is not counted.
                        results.channelId = -2;
                        readRow(parser, results);
                        if (results.channelId != -2) {
                            realRow++;
                        }

                        // rowIndex is 1-based. A rowIndex of 0 returns at the first non-ROW tag,
                        // with channelId -2.
                        if (realRow == rowIndex) {
                            return results;
                        }
                        //clear
                        results.channelId = -2;
                        break;
                }

                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            logError("XmlPullParserException", e);
            throw new XmlParseException(e);
        } catch (IOException e) {
            throw new XmlParseException(e);
        } catch (Exception e) {
            throw new XmlParseException(e);
        }

        // With fewer rows than rowIndex, channelId is -2 but the other fields keep the last ROW
        // read. Input with no tags gives channelId 0.
        return results;
    }
}
