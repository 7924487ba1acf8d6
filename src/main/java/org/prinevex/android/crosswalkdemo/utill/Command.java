package org.prinevex.android.crosswalkdemo.utill;

/**
 * Raw printer command sequences, concatenated in the order they should reach the printer. Never
 * write into these arrays: final fixes only the reference, so changing an element would alter the
 * command for every later user in the process.
 */
public class Command
{
    // line feed (CR LF)
    public static final byte [] a12 = {0x0D, 0x0A};
    // kanji mode on
    public static final byte [] a14 = {0x1c, 0x26};
    // kanji mode off
    public static final byte [] a15 = {0x1c, 0x2e};
    // initialize printer
    public static final byte [] initializePrinter = {0x1b, 0x40};
    // italic on
    public static final byte [] a18 = {0x1b, 0x34};
    // italic off
    public static final byte [] a19 = {0x1b, 0x35};
    // bold on
    public static final byte [] a20 = {0x1b, 0x45};
    // bold off
    public static final byte [] a21 = {0x1b, 0x46};
    // double strike on
    public static final byte [] a22 = {0x1b, 0x47};
    // double strike off
    public static final byte [] a23 = {0x1b, 0x48};
    // underline, one dot
    public static final byte [] a24 = {0x1b, 0x28, 0x2d, 0x03, 0x00, 0x01, 0x01, 0x01};
    // underline, five dots
    public static final byte [] a25 = {0x1b, 0x28, 0x2d, 0x03, 0x00, 0x01, 0x01, 0x05};
    // underline off
    public static final byte [] a26 = {0x1b, 0x28, 0x2d, 0x03, 0x00, 0x01, 0x01, 0x00};
    // double width on
    public static final byte [] a27 = {0x1b, 0x57, 0x01};
    // double width off
    public static final byte [] a28 = {0x1b, 0x57, 0x00};
    // kanji double width on
    public static final byte [] a29 = {0x1c, 0x57, 0x01};
    // kanji double width off
    public static final byte [] a30 = {0x1c, 0x57, 0x00};
    // kanji underline on
    public static final byte [] a31 = {0x1c, 0x21, 0x08};
    // kanji attributes normal
    public static final byte [] a32 = {0x1c, 0x21, 0x00};
    // form feed
    public static final byte [] a33 = {(byte)0x0c};
    // kanji rotate on
    public static final byte [] a35 = {(byte)0x1c, (byte)0x76, (byte)0x01};
    // kanji rotate off
    public static final byte [] a36 = {(byte)0x1c, (byte)0x76, (byte)0x00};
    // kanji double height on
    public static final byte [] b1 = {(byte)0x1c, (byte)0x21, (byte)0x04};
    // kanji underline on
    public static final byte [] b2 = {(byte)0x1c, (byte)0x21, (byte)0x08};
    // kanji double width and height
    public static final byte [] b3 = {(byte)0x1c, (byte)0x21, (byte)0x0c};
    // kanji attributes normal
    public static final byte [] b11 = {(byte)0x1c, (byte)0x21, (byte)0x00};

    // print mode 0x20
    public static final byte [] b4 = {(byte)0x1b, (byte)0x21, (byte)0x20};
    // print mode 0x10
    public static final byte [] b5 = {(byte)0x1b, (byte)0x21, (byte)0x10};
    // print mode 0x30
    public static final byte [] b6 = {(byte)0x1b, (byte)0x21, (byte)0x30};
    // print mode normal
    public static final byte [] b12 = {(byte)0x1b, (byte)0x21, (byte)0x00};

    // open cash drawer
    public static final byte [] open_cashier = {(byte)0x1b, (byte)0x70, (byte)0x00, (byte)0x19, (byte)0xfa};

    // cut paper
    public static final byte [] papercut = {(byte)0x1D, (byte)0x56, (byte)0x31};
    // line feed
    public static final byte [] feed = {(byte)0x0A};
    // beep
    public static final byte [] beep = {(byte)0x07};
}
