/*
 * Holds lookup data that is fixed once the class loads, used by the key and signature checks. A
 * character's value is its alphabet index. Both format checks make one pass, return false at the
 * first bad character and return false on null instead of throwing.
 */
package com.tencent.map.signature;

/**
 * Alphabet, character values, checksum table and the format checks that a and a$1 run before
 * they read a key or a signature. A key is six groups of five alphabet characters joined by '-'
 * (35 characters); a signature is 29 alphabet characters. Anything else is refused.
 */
final class i
{
  // 32 characters, so an index masked with 0x1f always selects one
  static String a = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";

  // 256-entry table of the byte-wise checksum (reflected CRC-16, polynomial 0xA001)
  static int[] b = new int[256];

  static
  {
    for (int n = 0; n < 256; n++)
    {
      // Each entry is n after eight shift steps, one per bit, with the xor applied when the low
      // bit is set.
      int crc = n;
      for (int bit = 0; bit < 8; bit++)
        crc = (crc & 1) != 0 ? crc >>> 1 ^ 0xA001 : crc >>> 1;
      b[n] = crc;
    }
  }

  private i()
  {
  }

  // A character's value is its index in the alphabet, or -1 when it is not in it
  static int a(char c)
  {
    // Lowercase letters, '-' and the digits 0, 1, 8 and 9 all give -1.
    return a.indexOf(c);
  }

  // Key format: groups of five alphabet characters, with '-' at every sixth place
  static boolean a(String key)
  {
    if (key == null || key.length() != 35)
      return false;
    for (int index = 0; index < key.length(); index++)
    {
      char c = key.charAt(index);
      // Positions 5, 11, 17, 23 and 29 must be '-', and every other position must be in the
      // alphabet; position 34 gives 34 % 6 = 4, so a key never ends in '-'.
      if (index % 6 == 5 ? c != '-' : a(c) < 0)
        return false;
    }
    return true;
  }

  // Signature format: exactly the 29 characters a and a$1 read, all from the alphabet
  static boolean b(String signature)
  {
    if (signature == null || signature.length() != 29)
      return false;
    for (int index = 0; index < signature.length(); index++)
      if (a(signature.charAt(index)) < 0)
        return false;
    return true;
  }
}
