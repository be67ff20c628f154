package com.tencent.map.signature;

/**
 * Holds the enclosing a instance and checks part of a signature against a key; a.a builds one per
 * call after its own i.a and i.b checks pass. The key's length-and-sum value from a.access$9300
 * sets signature characters 4, 7, 12, 14, 19, 21 and 26. Each must equal the character of i.a at
 * an index computed from that value and masked to 0..31. A running i.b checksum over the key sets
 * characters 0 and 1 from its low and next five bits. The first mismatch returns false.
 */
class a$1
{
  final a this$0;

  private a$1(a owner)
  {
    this$0 = owner;
  }

  a$1(a owner, byte unused)
  {
    this(owner);
  }

  // Checks signature characters derived from the key's hash and checksum
  public boolean a(String key, String signature)
  {
    int hash = a.access$9300(this$0, key);
    int expected4 = (hash * 9 + 10) / 3 + 36 & 0x1f;
    if (signature.charAt(4) != i.a.charAt(expected4))
      return false;
    int expected7 = (hash * 5 + 11) / 5 & 0x1f;
    if (signature.charAt(7) != i.a.charAt(expected7))
      return false;
    int expected12 = (hash + 10) / 3 << 3 & 0x1f;
    if (signature.charAt(12) != i.a.charAt(expected12))
      return false;
    int tripled = hash * 3;
    int expected14 = (tripled + 19) / 9 & 0x1f;
    if (signature.charAt(14) != i.a.charAt(expected14))
      return false;
    tripled += 39;
    int expected19 = tripled / 8 & 0x1f;
    if (signature.charAt(19) != i.a.charAt(expected19))
      return false;
    int expected21 = (hash / 23 + 67) / 7 & 0x1f;
    if (signature.charAt(21) != i.a.charAt(expected21))
      return false;
    hash += 23;
    int expected26 = (hash / 6 + 3) * 7 & 0x1f;
    if (signature.charAt(26) != i.a.charAt(expected26))
      return false;
    int checksum = 0;
    for (int index = 0; index < key.length(); index++)
      checksum = i.b[(checksum ^ i.a(key.charAt(index))) & 0xff] ^ checksum >> 8 & 0xff;
    if (signature.charAt(0) != i.a.charAt(checksum & 0x1f))
      return false;
    return signature.charAt(1) == i.a.charAt(checksum >> 5 & 0x1f);
  }
}
