// Stand-in for media3-exoplayer-hls's DefaultHlsDataSourceFactory (not served at the build's media3 version): only the members the app calls.
package androidx.media3.exoplayer.hls;

import androidx.media3.datasource.DataSource;

/** Uses one upstream factory for every kind of data. */
public final class DefaultHlsDataSourceFactory implements HlsDataSourceFactory {
  private final DataSource.Factory dataSourceFactory;

  public DefaultHlsDataSourceFactory(DataSource.Factory dataSourceFactory) {
    this.dataSourceFactory = dataSourceFactory;
  }

  @Override
  public DataSource createDataSource(int dataType) {
    return dataSourceFactory.createDataSource();
  }
}
