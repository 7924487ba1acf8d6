package com.starmicronics.starioextension;

/**
 * Stand-in for Star Micronics' StarIoExt (com.starmicronics is not served): the emulation and its
 * command builder.
 */
public class StarIoExt {

    public enum Emulation {
        StarGraphic
    }

    public static ICommandBuilder createCommandBuilder(Emulation emulation) {
        return new ICommandBuilder();
    }
}
