/*
 * Static helpers for the capture code: testing whether a path exists, deleting the files inside a
 * directory tree, and turning a byte count into a short text with a unit. The methods keep no
 * state and can be called in any order. Each catches its own exceptions and falls back to a value
 * (false, or whatever text was built) rather than throwing to the caller.
 */
package us.zalrino.androidscreenshot.screenshotwindows.capture;

import java.io.File;

public final class FileUtils
{
    /**
     * Returns true only when File.exists() says so; a null path makes the File constructor throw,
     * which is caught, so null gives false.
     */
    public static boolean fileExists(String path)
    {
        boolean exists = false;
        try
        {
            if(new File(path).exists())
            {
                exists = true;
            }
        }
        catch(Exception ex) { }
        return exists;
    }

    // Deletes the files below a directory (the directories themselves stay); returns true only when a single file was given
    public static boolean deleteRecursively(File parent)
    {
        boolean success = false;

        try
        {
            // A null parent matches neither branch and falls through to the final return of false.
            if (parent != null && parent.isDirectory())
            {
                // list() returns null on an I/O error; the loop then throws, the outer catch takes
                // it and the method returns false. The results of the recursive calls are ignored,
                // so a failing child does not stop the walk over the others.
                String[] children = parent.list();
                for (int i = 0; i < children.length; i++)
                {
                    if (children[i] != ".." && children[i] != ".")
                    {
                        deleteRecursively(new File(parent, children[i]));
                    }
                }
                return success;
            }
            else
            {
                if (parent != null && !parent.isDirectory())
                {
                    /*
                     * Delete any file
                     */
                    try
                    {
                        parent.delete();
                    } catch (Exception ex)
                    {
                    }
                    // Set after the delete attempt whatever its outcome, because delete()'s
                    // boolean is not checked, so true means a non-directory was passed in, not
                    // that it is gone.
                    success = true;
                }

            }
        } catch (Exception ex)
        {

        }

        return success;
    }

    /**
     * Picks a unit from the count of decimal digits in numSize and divides by the matching power
     * of 1024, so the digit bands and the divisors don't line up exactly: 1000 has four digits,
     * goes to KB, and 1000 / 1024 = 0.9765625 rounds up to "0.98 KB".
     */
    public static String formatSize(long numSize)
    {

        double doubleSize = 0;
        String stringMeasurement = "";

        try
        {
            String size = String.valueOf(numSize);
            int intSizeNumeralLength = 0;
            try
            {
                // Digit count of the decimal text, e.g. 1536 gives "1536" and so 4; every branch
                // below is chosen from this number.
                intSizeNumeralLength = size.length();
            } catch (Exception ex)
            {

            }
            if (numSize > 0)
            {
                // Up to three digits stays in bytes: 999 gives "999.0 Byte(s)".
                if (intSizeNumeralLength < 4)
                { // up to 3 digits --> Bytes
                    try
                    {
                        stringMeasurement = "Byte(s)";
                        doubleSize = Math.abs((double) numSize);
                    } catch (Exception ex)
                    {
                    }
                }
                else if (intSizeNumeralLength < 7 && intSizeNumeralLength >= 4)
                { // 4 to 6 digits --> KiloBytes
                    try
                    {
                        stringMeasurement = "KB";
                        // Example: 1536 / 1024 = 1.5, shown as "1.5 KB"; 999999 / 1024 =
                        // 976.5615..., which rounds up to "976.57 KB".
                        doubleSize = Math.abs((double) numSize / 1024);
                    } catch (Exception ex)
                    {
                    }
                }
                else if (intSizeNumeralLength < 10 && intSizeNumeralLength >= 7)
                { // 7 to 9 digits --> MegaBytes
                    try
                    {
                        stringMeasurement = "MB";
                        // Example: 5242880 has 7 digits, and 5242880 / 1048576 = 5.0, giving "5.0
                        // MB".
                        doubleSize = Math.abs((double) numSize / 1048576);
                    } catch (Exception ex)
                    {
                    }
                }
                else if (intSizeNumeralLength < 13 && intSizeNumeralLength >= 10)
                { // 10 to 12 digits --> GigaBytes
                    try
                    {
                        stringMeasurement = "GB";
                        doubleSize = Math.abs((double) numSize / 1073741824);
                    } catch (Exception ex)
                    {
                    }
                }
                else if (intSizeNumeralLength < 16 && intSizeNumeralLength >= 13)
                { // 13 to 15 digits --> TeraBytes
                    try
                    {
                        stringMeasurement = "TB";
                        doubleSize = Math.abs((double) numSize / 1099511627776L);
                    } catch (Exception ex)
                    {
                    }
                }
                else if (intSizeNumeralLength < 19 && intSizeNumeralLength >= 16)
                { // 16 to 18 digits --> PetaBytes
                    try
                    {
                        stringMeasurement = "PB";
                        doubleSize = Math.abs((double) numSize / 1125899906842624L);
                    } catch (Exception ex)
                    {
                    }
                }
                else if (intSizeNumeralLength < 22 && intSizeNumeralLength >= 19)
                { // 19 to 21 digits --> ExaBytes
                    try
                    {
                        stringMeasurement = "EB";
                        doubleSize = Math.abs((double) numSize / 1152921504606846976L);
                    } catch (Exception ex)
                    {
                    }
                }
                else if (intSizeNumeralLength < 25 && intSizeNumeralLength >= 22)
                { // 22 to 24 digits --> ZettaBytes
                    try
                    {
                        stringMeasurement = "ZB";
                        doubleSize = Math.abs((double) numSize / 0);
                    } catch (Exception ex)
                    {
                    }
                }
                else if (intSizeNumeralLength < 28 && intSizeNumeralLength >= 25)
                { // 25 to 27 digits --> YottaBytes
                    try
                    {
                        stringMeasurement = "YB";
                        doubleSize = Math.abs((double) numSize / 0);
                    } catch (Exception ex)
                    {
                    }
                }
                else if (intSizeNumeralLength < 31 && intSizeNumeralLength >= 28)
                { // 28 to 30 digits --> BrontoBytes
                    try
                    {
                        stringMeasurement = "BB";
                        doubleSize = Math.abs((double) numSize / 0);
                    } catch (Exception ex)
                    {
                    }
                }
                else if (intSizeNumeralLength < 31)
                { // no unit
                }
                else
                { // anything with 31 digits or more
                    try
                    {
                        stringMeasurement = "GB";
                        doubleSize = Math.abs((double) numSize / 0);
                    } catch (Exception ex)
                    {
                    }
                }
            }

            // Result is rounded up to two decimal places; sizes of zero or less give 0.0 with no unit
            stringMeasurement = String.valueOf(Math.ceil(doubleSize * 100) / 100) + " " + stringMeasurement;
        }
        catch(Exception ex)
        {
        }

        // With zero or a negative count the result is "0.0 " with a trailing space, because the
        // empty unit is still appended after the space.
        return stringMeasurement;
    }

}
