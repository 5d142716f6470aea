// Stand-in for Play services cast's MediaTrack (not served): only the members the app calls.
package com.google.android.gms.cast;

/** A text, audio or video track of a media item. */
public final class MediaTrack {
  public static final int TYPE_UNKNOWN = 0;
  public static final int TYPE_TEXT = 1;
  public static final int TYPE_AUDIO = 2;
  public static final int TYPE_VIDEO = 3;
  public static final int SUBTYPE_NONE = 0;
  public static final int SUBTYPE_SUBTITLES = 1;
  public static final int SUBTYPE_CAPTIONS = 2;

  private final long id;
  private final int type;
  private final int subtype;
  private final String name;
  private final String contentId;
  private final String language;

  private MediaTrack(Builder builder) {
    this.id = builder.id;
    this.type = builder.type;
    this.subtype = builder.subtype;
    this.name = builder.name;
    this.contentId = builder.contentId;
    this.language = builder.language;
  }

  public long getId() {
    return id;
  }

  public int getType() {
    return type;
  }

  public int getSubtype() {
    return subtype;
  }

  public String getName() {
    return name;
  }

  public String getContentId() {
    return contentId;
  }

  public String getLanguage() {
    return language;
  }

  public static class Builder {
    private final long id;
    private final int type;
    private int subtype = SUBTYPE_NONE;
    private String name;
    private String contentId;
    private String language;

    /**
     * Any type is accepted here; the library's builder throws IllegalArgumentException for a type
     * outside its track types.
     */
    public Builder(long id, int type) {
      this.id = id;
      this.type = type;
    }

    public Builder setName(String name) {
      this.name = name;
      return this;
    }

    public Builder setSubtype(int subtype) {
      this.subtype = subtype;
      return this;
    }

    public Builder setContentId(String contentId) {
      this.contentId = contentId;
      return this;
    }

    public Builder setLanguage(String language) {
      this.language = language;
      return this;
    }

    public MediaTrack build() {
      return new MediaTrack(this);
    }
  }
}
