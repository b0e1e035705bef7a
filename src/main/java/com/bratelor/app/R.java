package com.bratelor.app;

public final class R {
  private R() {}

  public static final class color {
    public static int ic_launcher_background = 0x7f040034;
    private color() {}
  }

  public static final class drawable {
    public static int astrology = 0x7f060056;
    public static int coffee = 0x7f06005f;
    public static int dream = 0x7f060060;
    public static int emblem = 0x7f060061;
    public static int ic_launcher_foreground = 0x7f060068;
    public static int love = 0x7f060069;
    public static int palm = 0x7f060077;
    public static int tarot = 0x7f060078;
    private drawable() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 0x7f0b0000;
    public static int ic_launcher_round = 0x7f0b0001;
    private mipmap() {}
  }

  public static final class string {
    public static int app_name = 0x7f0c001c;
    private string() {}
  }

  public static final class style {
    public static int Theme_BrateLor = 0x7f0d010c;
    private style() {}
  }

  public static final class xml {
    public static int file_paths = 0x7f0f0000;
    private xml() {}
  }
}
