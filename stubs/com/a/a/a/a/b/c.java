// Replacement for the outside image loader's cache file-name generator (obfuscated name kept):
// the served Universal Image Loader's MD5 one.
package com.a.a.a.a.b;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

public class c extends Md5FileNameGenerator {
}
