package com.solroria.androidadinsertion.util;

import android.net.Uri;

import com.google.android.reexoplayer2.ParserException;
import com.solroria.androidadinsertion.model.AutoSelect;
import com.solroria.androidadinsertion.model.Default;
import com.solroria.androidadinsertion.model.MasterManifestTag;
import com.solroria.androidadinsertion.model.MasterPlaylist;
import com.solroria.androidadinsertion.model.PlaylistType;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import timber.log.Timber;

/**
 * Reads an HLS master playlist into MasterPlaylist tag lists and URL maps. One parser instance
 * fills and returns the same MasterPlaylist object on every call.
 */
public class MasterPlaylistParser {

  private MasterPlaylist masterPlaylist = new MasterPlaylist();

  /**
   * The main entry point function to parsing an HLS manifest with all the corresponding tags.
   * @param uri
   * @param response
   * @return MasterPlaylist
   * @throws ParserException
   */
  public MasterPlaylist parsePlaylist(Uri uri, String response) throws ParserException {
    // A response without #EXTM3U is not parsed, and the current masterPlaylist is returned
    // unchanged.
    if (response.contains("#EXTM3U")) {

      MasterManifestTag tag = new MasterManifestTag();

      HashMap<Long, ArrayList<String>> bitrateUrlMap = new HashMap<>();
      HashMap<String, ArrayList<String>> audioLanguageUrlMap = new HashMap<>();
      HashMap<Float, ArrayList<String>> videoFramerateUrlMap = new HashMap<>();
      List<MasterManifestTag> tags = new ArrayList();

      long bitRateValue = 0;
      float frameRateValue = 0;

      try {
        String line;
        BufferedReader bufferedReader = new BufferedReader(new StringReader(response));

        while ((line = bufferedReader.readLine()) != null) {
          // Each #EXT-X-MEDIA line becomes a complete tag right away. A STREAM-INF tag, by
          // contrast, is only stored once its URL line that follows has been read.
          if (line.contains("#EXT-X-MEDIA")) { //process current playlist line for expected  tags
            tag.setMasterType(parseMediaPlaylist(line));
            tag.setMasterDefault(parseMediaDefault(line));
            tag.setAutoSelect(parseMediaAutoSelect(line));
            tag.setGroupId(TagParsingUtil.parseQuotedStringValue(line, "GROUP-ID"));
            tag.setName(TagParsingUtil.parseQuotedStringValue(line, "NAME"));
            if (line.contains("CLOSED-CAPTIONS") || line.contains("SUBTITLES")) {
              tag.addClosedCaption(TagParsingUtil.parseQuotedStringValue(line, "LANGUAGE"),
                  TagParsingUtil.parseQuotedStringValue(line, "NAME"));
            }

            // This is a plain substring test, so any media line that mentions AUDIO anywhere, such
            // as a GROUP-ID, adds an audio URL keyed by NAME.
            if (line.contains("AUDIO")) {
              String language = TagParsingUtil.parseQuotedStringValue(line, "LANGUAGE");
              String name = TagParsingUtil.parseQuotedStringValue(line, "NAME");
              String url = TagParsingUtil.parseQuotedStringValue(line, "URI");
              url = HlsUtils.getAbsoluteUrl(uri.toString(), url);
              tag.addLanguage(language, name);
              ArrayList<String> audioLanguageArray = audioLanguageUrlMap.get(name);
              if (audioLanguageArray == null) {
                audioLanguageArray = new ArrayList<>();
              }
              audioLanguageArray.add(url);
              audioLanguageUrlMap.put(name, audioLanguageArray);
            }
            tag.setInstreamId(TagParsingUtil.parseQuotedStringValue(line, "INSTREAM-ID"));
            tags.add(tag);
            tag = new MasterManifestTag();
          } else if (line.contains("#EXT-X-STREAM-INF")) { // process current playlist line fir expected tags
            // The check for "BANDWIDTH" also matches AVERAGE-BANDWIDTH, so the else branch is
            // reached only when neither word appears.
            if (line.contains("BANDWIDTH")) {
              bitRateValue = parseLongValue(line, "BANDWIDTH");
              tag.setBandwidth(bitRateValue);
            }
            else if (line.contains("AVERAGE-BANDWIDTH")) {
              bitRateValue = parseLongValue(line, "AVERAGE-BANDWIDTH");
              tag.setBandwidth(bitRateValue);
            }
            tag.setCodecs(TagParsingUtil.parseQuotedStringValue(line, "CODECS"));
            frameRateValue = parseFloatValue(line, "FRAME-RATE");
            tag.setFrameRate(frameRateValue);
            tag.setClosedCaptions(TagParsingUtil.parseQuotedStringValue(line, "CLOSED-CAPTIONS"));
          } else {
            // process related url for current known play list lines)
            if (line.contains(".m3u8") && bitRateValue != 0) {
              String url = null;
              // Root-relative paths are prefixed with scheme and host. Other relative paths are
              // resolved against the master URI through HlsUtils, as the audio URIs are.
              if(!line.startsWith("http") && line.startsWith("/")){
                url = parseUri(uri) + line;
              } else if (!line.startsWith("http")) {
                url = HlsUtils.getAbsoluteUrl(uri.toString(), line);
              } else {
                url = line;
              }
              ArrayList<String> urlList = videoFramerateUrlMap.get(frameRateValue);
              if (urlList == null) {
                urlList = new ArrayList<>();
              }
              urlList.add(url);
              videoFramerateUrlMap.put(frameRateValue, urlList);
              ArrayList<String> videoUrlList = bitrateUrlMap.get(bitRateValue);
              if (videoUrlList == null) {
                videoUrlList = new ArrayList<>();
              }
              videoUrlList.add(url);
              bitrateUrlMap.put(bitRateValue, videoUrlList);
              tags.add(tag); // add new tag to arraylist
              tag = new MasterManifestTag();
            }
          }
        }
        bufferedReader.close();
        masterPlaylist.setAudioLanguageUrlMap(audioLanguageUrlMap);
        masterPlaylist.setVideoBitrateUrlMap(bitrateUrlMap);
        masterPlaylist.setVideoFramerateUrlMap(videoFramerateUrlMap);
        masterPlaylist.setTags(tags);
      } catch (Exception e) {
        Timber.tag("RE").e(e, "There was a problem parsing the master manifest.");
        // Any failure while reading lines or parsing numbers is rethrown as a ParserException
        // after logging; the maps are not set on the playlist.
        throw new ParserException(e);
      }
    }
    return masterPlaylist;
  }

  /**
   * Parse the media tag value of string from current url line ot PlaylistType.
   * @param line
   * @return PlaylistType
   */
  private PlaylistType parseMediaPlaylist(String line) {
    String type = TagParsingUtil.parseLine(line, "TYPE");
    // A TYPE that matches none of the checks falls through to SUBTITLES.
    if (type.contains("CLOSED-CAPTIONS")) {
      return PlaylistType.CLOSED_CAPTIONS;
    } else if (type.contains("AUDIO")) {
      return PlaylistType.AUDIO;
    } else if (type.contains("VIDEO")) {
      return PlaylistType.VIDEO;
    } else {
      return PlaylistType.SUBTITLES;
    }
  }

  /**
   * Parse the default tag value yes/no from current url line to Default state.
   * @param line
   * @return Default
   */
  private Default parseMediaDefault(String line) {
    String defaultLine = TagParsingUtil.parseLine(line, "DEFAULT");
    if (defaultLine.contains("YES")) {
      return Default.YES;
    } else {
      return Default.NO;
    }
  }

  /**
   * Parse the auto select value yes/no from current url line to AutoSelect state.
   * @param line
   * @return AutoSelect
   */
  private AutoSelect parseMediaAutoSelect(String line) {
    String autoSelect = TagParsingUtil.parseLine(line, "AUTOSELECT");
    if (autoSelect.contains("YES")) {
      return AutoSelect.YES;
    } else {
      return AutoSelect.NO;
    }
  }

  /**
   * Parse long value from tag in current url line.
   * @param line
   * @param key
   * @return long
   */
  private long parseLongValue(String line, String key) {
    String string = TagParsingUtil.parseLine(line, key);
    return parseLong(string);
  }

  /**
   * Parse float value from tag in current line
   * @param line
   * @param key
   * @return float
   */
  private float parseFloatValue(String line, String key) {
    // A missing or malformed value yields 0 rather than failing the whole parse.
    float value = 0;
    try {
      String string = TagParsingUtil.parseLine(line, key);
      float frameRate = parseFloat(string);
      value = frameRate;
    } catch (Exception e) {
      Timber.d("Error parsing float value");
    }
    return value;
  }

  /**
   * Parse long value from current line.
   * @param string
   * @return long
   */
  private long parseLong(String string) {
    int index = string.indexOf("=");
    string = string.substring(index + 1, string.length());
    // Takes the text after the first '=', e.g. "BANDWIDTH=1280000" gives 1280000; a value that is
    // not numeric throws.
    return Long.parseLong(string);
  }

  /**
   * Parse float value from current line.
   * @param string
   * @return float
   */
  private float parseFloat(String string) {
    int index = string.indexOf("=");
    string = string.substring(index + 1, string.length());
    return Float.parseFloat(string);
  }

  /**
   * Parse url from uri.
   * @param uri
   * @return String
   */
  private String parseUri(Uri uri){
    String urlString = String.valueOf(uri);
    int index = urlString.indexOf("/", urlString.indexOf("://") + 3);
    return urlString.substring(0, index);
  }
}
