package media;

import android.content.Context;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;

/** Builds the players' data source: local and HTTP(S) with the given user agent. */
public class DataSourceUtil {
    public static DataSource.Factory buildDataSourceFactory(Context context, String userAgent) {
        // Cross-protocol redirects are allowed, so an http stream that redirects to https, or the
        // reverse, is followed.
        return new DefaultDataSource.Factory(context,
                new DefaultHttpDataSource.Factory().setUserAgent(userAgent).setAllowCrossProtocolRedirects(true));
    }
}
