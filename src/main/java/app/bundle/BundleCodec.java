package app.bundle;

import android.os.Bundle;
import android.os.Parcel;
import android.util.Base64;

/**
 * Express bundles as simple byte array or base64 String.
 */
public class BundleCodec {

  /**
   * Convert bundle into byte array.
   *
   * @param bundle to encode
   * @return byte array
   **/
  public static byte[] toBytes(final Bundle bundle) {
    // Each call takes its own Parcel from the pool, and recycle returns it, so no Parcel is shared
    // between calls.
    Parcel parcel = Parcel.obtain();

    parcel.writeBundle(bundle);
    byte[] bytes = parcel.marshall();
    // The byte array is copied out by marshall before recycle, so it stays valid once the Parcel
    // is back in the pool.
    parcel.recycle();

    return bytes;
  }

  /**
   * Encode bundle into base64 string.
   *
   * @param bundle to encode
   * @return base64 string
   **/
  public static String toBase64(final Bundle bundle) {
    return Base64.encodeToString(toBytes(bundle), Base64.DEFAULT);
  }

  /**
   * Decode bundle from byte array.
   *
   * @param data to decode
   * @return bundle
   **/
  public static Bundle fromBytes(byte[] data) {
    Parcel parcel = Parcel.obtain();

    Bundle bundle;
    try {
      parcel.unmarshall(data, 0, data.length);
      parcel.setDataPosition(0); // rewind before reading the unmarshalled data
      // This class's loader resolves any Parcelable or Serializable values held inside the bundle.
      bundle = parcel.readBundle(BundleCodec.class.getClassLoader());
    } finally {
      parcel.recycle();
    }

    return bundle;
  }

  /**
   * Decode bundle from base64 string.
   *
   * @param b64 base64 string
   * @return bundle
   **/
  public static Bundle fromBase64(String b64) {
    return fromBytes(Base64.decode(b64, Base64.DEFAULT));
  }

}
