// Stand-in for media3-exoplayer-hls's HlsDataSourceFactory (not served at the build's media3 version): only the members the app calls.
package androidx.media3.exoplayer.hls;

import androidx.media3.datasource.DataSource;

/** Makes the data sources an HLS source reads with, by the kind of data (a C.DATA_TYPE_* value). */
public interface HlsDataSourceFactory {
  DataSource createDataSource(int dataType);
}
