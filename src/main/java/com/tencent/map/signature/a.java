package com.tencent.map.signature;

public final class a
{
  private static a a_4;

  private a()
  {
  }

  // Sum of the key's character values, mixed with the key length
  static int access$9300(a owner, String key)
  {
    int length = key.length();
    int sum = 0;
    for (int index = 0; index < length; index++)
      sum += i.a(key.charAt(index));
    return length + (length << 7) ^ sum;
  }

  public static synchronized a a()
  {
    if (a_4 == null)
      a_4 = new a();
    return a_4;
  }

  /**
   * Returns false as soon as any check fails: key format, signature format, key-derived
   * characters, then the trailing checksum.
   */
  public final boolean a(String key, String signature)
  {
    if (!i.a(key))
      return false;
    if (!i.b(signature))
      return false;
    if (!new a$1(this, (byte) 0).a(key, signature))
      return false;
    // Table-driven checksum over the first 27 signature characters, compared with characters 27 and 28
    int checksum = 0;
    for (int index = 0; index < 27; index++)
      checksum = i.b[(checksum ^ i.a(signature.charAt(index))) & 0xff] ^ checksum >> 8 & 0xff;
    // The low 5 bits of the checksum select character 27, and the next 5 bits select character 28.
    return signature.charAt(27) == i.a.charAt(checksum & 0x1f)
        && signature.charAt(28) == i.a.charAt(checksum >> 5 & 0x1f);
  }
}
