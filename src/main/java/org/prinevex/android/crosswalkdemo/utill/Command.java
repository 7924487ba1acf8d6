package org.prinevex.android.crosswalkdemo.utill;

/**
 * Raw printer command sequences, concatenated in the order they should reach the printer. Never
 * write into these arrays: final fixes only the reference, so changing an element would alter the
 * command for every later user in the process.
 */
public class Command
{
    // line feed (CR LF)
    public static final byte [] carriageReturnLineFeed = {0x0D, 0x0A};
    // kanji mode on
    public static final byte [] kanjiModeOn = {0x1c, 0x26};
    // kanji mode off
    public static final byte [] kanjiModeOff = {0x1c, 0x2e};
    // initialize printer
    public static final byte [] initializePrinter = {0x1b, 0x40};
    // italic on
    public static final byte [] italicOn = {0x1b, 0x34};
    // italic off
    public static final byte [] italicOff = {0x1b, 0x35};
    // bold on
    public static final byte [] boldOn = {0x1b, 0x45};
    // bold off
    public static final byte [] boldOff = {0x1b, 0x46};
    // double strike on
    public static final byte [] doubleStrikeOn = {0x1b, 0x47};
    // double strike off
    public static final byte [] doubleStrikeOff = {0x1b, 0x48};
    // underline, one dot
    public static final byte [] underlineOneDot = {0x1b, 0x28, 0x2d, 0x03, 0x00, 0x01, 0x01, 0x01};
    // underline, five dots
    public static final byte [] underlineFiveDots = {0x1b, 0x28, 0x2d, 0x03, 0x00, 0x01, 0x01, 0x05};
    // underline off
    public static final byte [] underlineOff = {0x1b, 0x28, 0x2d, 0x03, 0x00, 0x01, 0x01, 0x00};
    // double width on
    public static final byte [] doubleWidthOn = {0x1b, 0x57, 0x01};
    // double width off
    public static final byte [] doubleWidthOff = {0x1b, 0x57, 0x00};
    // kanji double width on
    public static final byte [] kanjiDoubleWidthOn = {0x1c, 0x57, 0x01};
    // kanji double width off
    public static final byte [] kanjiDoubleWidthOff = {0x1c, 0x57, 0x00};
    // kanji underline on
    public static final byte [] kanjiUnderlineOn = {0x1c, 0x21, 0x08};
    // kanji attributes normal
    public static final byte [] kanjiAttributesNormal = {0x1c, 0x21, 0x00};
    // form feed
    public static final byte [] formFeed = {0x0c};
    // kanji rotate on
    public static final byte [] kanjiRotateOn = {0x1c, 0x76, 0x01};
    // kanji rotate off
    public static final byte [] kanjiRotateOff = {0x1c, 0x76, 0x00};
    // kanji double height on
    public static final byte [] kanjiDoubleHeight = {0x1c, 0x21, 0x04};
    // kanji underline on
    public static final byte [] kanjiUnderline = {0x1c, 0x21, 0x08};
    // kanji double width and height
    public static final byte [] kanjiDoubleSize = {0x1c, 0x21, 0x0c};
    // kanji attributes normal
    public static final byte [] kanjiNormal = {0x1c, 0x21, 0x00};

    // print mode 0x20
    public static final byte [] printMode0x20 = {0x1b, 0x21, 0x20};
    // print mode 0x10
    public static final byte [] printMode0x10 = {0x1b, 0x21, 0x10};
    // print mode 0x30
    public static final byte [] printMode0x30 = {0x1b, 0x21, 0x30};
    // print mode normal
    public static final byte [] printModeNormal = {0x1b, 0x21, 0x00};

    // open cash drawer
    public static final byte [] open_cashier = {0x1b, 0x70, 0x00, 0x19, (byte)0xfa};

    // cut paper
    public static final byte [] papercut = {0x1D, 0x56, 0x31};
    // line feed
    public static final byte [] feed = {0x0A};
    // beep
    public static final byte [] beep = {0x07};
}
