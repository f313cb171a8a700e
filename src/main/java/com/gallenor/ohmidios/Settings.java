package com.gallenor.ohmidios;

public class Settings {

    public enum MemeType {
        IMAGE,
        VIDEO,
        VINE,
        GIF,
        AD
    }
}
