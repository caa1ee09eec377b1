// Small working replacement of the augmented-reality library class com.test.ar.NetworkDataSource:
// the kind of DataSource whose markers come from the network. The app keeps a map of them but makes
// none.
package com.test.ar;

public abstract class NetworkDataSource extends DataSource {
}
