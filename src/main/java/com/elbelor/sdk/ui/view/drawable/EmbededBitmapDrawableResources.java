/*
 * Serves embedded resource bytes by string key: a fixed set of Base64 text constants lives in this
 * class, and getImageStream picks one by exact key match, decodes it with android.util.Base64 and
 * wraps the bytes in a fresh ByteArrayInputStream. The lookup is a plain if/else chain over
 * eighteen keys, one per constant, and each constant is reachable through exactly one key. Nothing
 * is cached or written between calls, so every call decodes again and returns an independent
 * stream. A null or unmatched key yields null rather than an exception, so callers must check the
 * result before reading.
 */
package com.elbelor.sdk.ui.view.drawable;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Package-private and final with only static members, so it is reached solely through
 * getImageStream from code in the same package; its only state is the read-only constants below,
 * which concurrent calls share without needing synchronization.
 */
final class EmbededBitmapDrawableResources {
    /**
     * Each constant is Base64 text that is turned into bytes only when getImageStream selects it,
     * never at class load. A malformed replacement would therefore compile fine and fail later,
     * inside Base64.decode, with an IllegalArgumentException. As compile-time string constants
     * they are also bound by the class-file limit of 65535 bytes per encoded string, so a much
     * larger asset added here would stop the class from compiling.
     */
    private static final String SDK_BUTTON_PNG = "iVBORw0KGgoAAAANSUhEUgAAAC8AAABUCAYAAAASwm6uAAAAVG5wVGMAAgIJAAAAAAAAAAAAAAAHAAAABwAAAAUAAAAJAAAAAAAAAAcAAAAoAAAABQAAAEsAAAABAAAAAQAAAAEAAAABAAAAAQAAAAEAAAABAAAAAQAAAAHNS6VqAAAB10lEQVRo3u2bsYoTURiFvzsz2TEhJKDtFjaClbW17gOITyOkCwTc17DZd9gnECHFiIhooxELGzMykt17M/+9FiYiCzaCcAfOqaf4OPOdn2nGcchqtboHPAfOgBn55QdwCTwDPiwWCyqA5XJ5P8b4MsY4jzGSUsqO3Dk3LYriaVEUj1NKD4F3FeDM7NzM5t57+r4nxpgjPKPRiLqu52VZngNPKqDu+/7RbrfDe0/GzRNCoO97JpPJGVBXwDSEMPXeY2bkmpQSZob3nqqqJsC0Asb7/R4zy7LxmzEzQggA4wIoc1Xlb2/gwFoWDDiCF/w/pLoxgsGMVtoIXvC6Nro2cl7wGqwGK3g5L20EL+eljeDlvLQRvJyXNnJezksbwWuwGqycl/NyXs7LeTkveDkv5wUveA1W2ghe8Jlcmz8XrOYFL3jB/79rY2ZXKaXxUKDNzP9uvuu6t0NqvOu6N0d4a5rmIsZ4PQTwGON10zQXgJXAyXa7rdq2/Tqbze7UdT13zpUZQu/btn2/Xq9fbDabV8DGAbeAu8AD4BSYACXgcvqEByKwAz4Dr4GPFRCAL4eHvgO3gZMM4QPwDfh04A1HQAfUwBQYH5rP7sgAV/z6I9kDyQ3xg+yYn+hXM+9Y0qs4AAAAAElFTkSuQmCC";
    /**
     * Selected by the key "sdk_push_frame". It is the longest constant here, and because nothing
     * is cached, every request for that key allocates a new byte array of the full decoded size.
     */
    private static final String SDK_PUSH_FRAME_PNG = "iVBORw0KGgoAAAANSUhEUgAAApgAAADcCAYAAADUZ9GaAAAAVG5wVGMAAgIJAAAAAAAAAAAAAAAZAAAAGQAAAKIAAAAbAAAAAAAAABkAAAJ/AAAAogAAAMEAAAABAAAAAQAAAAEAAAAB/yIiIgAAAAEAAAABAAAAAQAAAAEoBmukAAALGklEQVR42u3dzW4b1xmA4W+GZCwbhYRqYXmhZBUDktK0QHoTcaBl7iJX0Bto0WUXvYsssjBaI9tu4yYIYBtJiqwEGKoLAbJjxTapmS48tA+Pz4zkn8T6eR5gwBGlGQrk5sU5nDNV27bxuqqqqgIAgFOvfQNxWL3MOQohWQrLvtgUoQAAb7kfX+L59lXD88jAzKKytN/3KCwBAE5HaLZHPC7sHxWbg4GZxGX6mO9XPb8fik4AAN5uXObx2Gb7peeeHTcUmeNXCMu6EJf1QGhWAhMA4EQFZjuw3xQis+l6rk16MfpC84URzIG4rLP9ume/NLIZIhMA4ETEZR6aeVg2Pft5fD47Xx6Z454XL41W1j3baCAy60KsAgDw9uJy/tgMxOVhsp9uEQOjmsXA7EYv++JylD2Ok59HPfFZiUsAgBMZmW1PRB4mgTlLnquSMJ23YjNPyHQUc5zFZSQxON9GWUiOuuPGyf6oJzT7pssBAHg7gdn2BOZhss26x7rbr7qfo7DfzltyHpn5FHnp4p06i8p0m2Q/HxWZAACcjMAsxeUs2+osMtPzNIXnohSYUQjLPC7f6cJy0u3noZmPZpomBwA4GXEZWWAeFuJy2j0+SZpwSBPZ9zDHEQvfvax6IjONy3ci4kKynwbnJPn7+bGVyAQAOFFx2cbi9ywPu7Ccb0/i+YBhVThXvk5m1TVltG3blqbI06vB0xHMeUwudYF5ISKWNjc339/c3Ly2vLz8x8lkcrmqqonPEADgFNVn206n0+l/79+/f/POnTv/vHPnzn9icTY6lV99Xkc2ilm1bZuOYJamxdNRy6Vuu7i0tPSb7e3tz1ZXV6+FUUkAgDPTm3t7e1/euHHj7z/99NN+RPwcEY+67XE8Hd18Es+n1NOrztu2bds0MIemxOcjlxe7uFz+9NNP/3zp0qU/+AwAAM6eg4ODbz///PM/PXr06H4XmT93gdkXmU1ENG3btqWF0EtXkE/S0Nze3v5MXAIAnF2XLl36/fb29mfxdJBx3oHzC7r7VguqIhavIs/jsngF+dbW1tXV1dWP039gf38/dnZ2Ynd3N5qm8YkAAJwidV3H2tparK+vx8rKyrPnV1dXP97a2rp++/bt2/H04p95E866TjzMGrKNiKgLC6znt4GcR+YkIiYbGxvXIrlcfX9/P27evBl3794VlwAAp1DTNHH37t346quvYn9/f6E9u/abrxY0tO7505isqqrO4jJieJH1yfLy8kfpq+7s7AhLAIAzoG3b2NnZWXiua798zfPB24LnC2emcVmaKp9MJpO19IDd3V2fBgDAGZG3Xdd+pdHLqhCZC4E5tND6wn3Iq6paWDvT6CUAwNmRt13XfvmdGvOp8YWWLN36p3QleTpVDgDA+TLuicsXRi9fJTBr7y8AwLkzep3AzKfISxf8AABwvpTCMp8iLwZm6Q+qwgYAwPky1ITHvoo8/2OBCQAgMIdaMfLArAoniYETAQBwvgLzOG3YexV5HBGdAACc38g8sg3r1zwxAADnLy4HWXYIAIA3SmACACAwAQAQmAAACEwAABCYAAAITAAABCYAAAhMAAAEJgAAAhMAAIEJAIDABAAAgQkAgMAEAEBgAgCAwAQAQGACAIDABABAYAIAIDABABCYAAAgMAEAEJgAAAhMAAAQmAAACEwAAAQmAAAITAAABCYAAAITAACBCQAAAhMAAIEJAIDABAAAgQkAgMAEAEBgAgCAwAQAQGACACAwAQAQmAAAIDABABCYAAAITAAAEJgAAAhMAAAEJgAACEwAAAQmAAACEwAAgQkAAAITAACBCQCAwAQAAIEJAIDABABAYAIAgMAEAEBgAgAgMAEAEJgAACAwAQAQmAAACEwAABCYAAAITAAABCYAAALTWwAAgMAEAEBgAgAgMAEAQGACACAwAQAQmAAAIDABABCYAAAITAAABCYAAAhMAAAEJgAAAhMAAAQmAAACEwAAgQkAAAITAACBCQCAwAQAQGACAIDABABAYAIAIDABAEBgAgAgMAEAEJgAACAwAQAQmAAACEwAAAQmAAAITAAABCYAAAITAAAEJgAAAhMAAIEJAAACEwAAgQkAgMAEAEBgAgCAwAQAQGACACAwAQBAYAIAIDABABCYAAAgMAEAEJgAAAhMAAAEJgAACEwAAAQmAAACEwAABCYAAAITAACBCQAAAhMAAIEJAIDABABAYAIAwKsYv+4J1tbWvIsAALy5wNzd3fUuAgCcIR9++OFrHW+KHACAN0pgAgAgMAEAEJgAAAhMAAAQmAAACEwAAAQmAAAITAAABCYAAAITAACBCQAAAhMAAIEJAIDABAAAgQkAgMAEAEBgAgCAwAQAQGACACAwAQAQmAAAIDABABCYAAAITAAAEJgAAAhMAAAEJgAAvGZgtt4yAIBz56UasH6JE4lLAIDzHZntcdqwPiIm2+xkIhMA4HzGZSk0iw1ZR0Tbtu3hwAFtITQBADhfgdke0YrP1IUybQdOJjABAARmO9SQdeHg+WOTnKDptkPvLwDAuXOY9GCbtWLEwAhmqVCbLC4b7y8AwLnTZJHZxMAM9zgiqqqq6mMG5sz7CwBw7sxeJjDrQlRGT1weRsRh27YLkVnX1moHADgrRqPRws9N0zxKW7AQmS+0ZOk7mOmcehqXs4iYTqfT3fSAtbU1nwQAwBlx+fLlhZ+n0+n/ImLatWA6kplfs/NM31Xk+YU98xNO79+//+/0BOvr60YxAQDOgKqqYn19feG5Bw8efJMEZj6KWVwTcz4GWmVbnWyjdL+u6/333nvvWvd3sbS0FKurq9G2bTx8+NAnAwBwyoxGo7hy5UpsbGzEyspK+qvm66+//tu9e/d2I+JRRDzpYjMf0TxMYrMdJyfIL+5Jp8bn25Nbt279sLm5eWN1dfWT+YErKyuxsrISH3zwgU8IAOCM2Nvbu3Hr1q0furCcFaKyuFRR+i3OfAQzHclceP7HH3/89urVq7+bTCZXvPUAAGfPwcHBt1988cVfZrPZw4h43G15aJauKl+YIs8js++5ajabtd9///2/3n333d9evHjx/eRvAQA43dq9vb0vr1+//teDg4MH8XRqfB6X02QrfR+zGJbpdy/HyfZOsi1FxIVuW9ra2rq6sbHxyfLy8keTyWStqqqRzwUA4PRomubxdDq99+DBg2++++67f3TT4vOwfBzPv3853wZHMftGKUfJNo6ISRaaF7LonCTbODm2jvKIKAAAv57SepXz0cf5dyrT0ck0Jh9nYZlfUX6YnffZRT7p2kVVPL/Qp+oOqgr/5GHyz8zDcpzFaS0uAQBOZGQ2WSTOsoB8kgVnvg5m70Lr454XP+qe4+kamePuhfORy/wCIXEJAPD2I7PvluD56kFpbPZdQb7w3cu5cU/ZpqFZFZ6bb7Moj1qW4lJgAgCcnMDsvTV4EpJ5VJYWWX/hTj75OphV9uIRz+fVo/DP1N2L5mGZB2YITACAExGY0ROYeWjOBxOb5OfDQlzm5+4dwaySgIx4PmU+P1Gd/H6UBWW+bmaITACAExWXkYViEy/eKrzp2dJjohCaxeCrCo+lcKx79vumxcUlAMDJiMw0DPsis+2JytL9x48MzKHIjJ6ILE2Hl/YBAHj7kdkO7Dc98RnHics4RvgNhebQXX/6jgcA4O0HZh6GpdAcCtFiWB43MCP6p7mrIx5f5jUAAPj1I7MvOvsiNI6Ky1eJv+PEY/WGXgsAgF82LIeeb4957C8WfeIRAOBsR+jxw7BtW28jAABvTO0tAABAYAIAIDABADgf/g+iAaO1u8JvywAAAABJRU5ErkJggg==";
    /**
     * Selected by the key "sdk_video_button.9"; the ".9" is part of the key string itself, so a
     * caller passing "sdk_video_button" gets null.
     */
    private static final String SDK_VIDEO_BUTTON_9_PNG = "iVBORw0KGgoAAAANSUhEUgAAAA4AAAAOCAYAAAAfSC3RAAAAI0lEQVR42mNgQAX/CWA01SQCijUiC6zCh0c1DmqN9E85ZAEACAp5QEC9wegAAAAASUVORK5CYII=";
    /**
     * Selected by "sdk_video_fullscreen_exit"; it does not collide with the shorter
     * "sdk_video_fullscreen" key because the lookup compares whole strings, not prefixes.
     */
    private static final String SDK_VIDEO_FULLSCREEN_EXIT_PNG = "iVBORw0KGgoAAAANSUhEUgAAADAAAAAwCAQAAAD9CzEMAAAAAmJLR0QA/4ePzL8AAAAJcEhZcwAACxMAAAsTAQCanBgAAAAHdElNRQfgCBcBFzbs1e79AAABKElEQVRYw+2W0YqDMBBFz1RRCr74s/sR7scKpVAqG+8+mEpdY2qr0C7kPMRwHaPO5I5CIpFI/Atk02NIWeZhiDJzamip7UuZuZCy7fkLkPQjDfOQEuOw8j6XFUqQPJYcMqCgi1xfCMAtJypfLq05HPjlNQ8AsPMYrSdTZFIjDz3lLKCkv51Xs7R8NEW0OC6AKOn4W84OuGLAkfalGlCTUd1yfbeph7EaVag32OtOOcxny9ErjOZ30RhpV2GAMFROyu422+2DeV+K9ipy7Baj0bzdUAnDOD2j5jUfTI1WjQ1jGM8U+xmtD7U58t2MJuk0+x6cpDU1yCPNzrdrOwd3mwGoonuxXcPQrhV/0c66fb5oxxXK00X2JgK+aan9PKS887clkUgkPoFfp8W8Rs9OvSkAAAAASUVORK5CYII=";
    private static final String SDK_VIDEO_FULLSCREEN_PNG = "iVBORw0KGgoAAAANSUhEUgAAADAAAAAwCAQAAAD9CzEMAAAAAmJLR0QA/4ePzL8AAAAJcEhZcwAACxMAAAsTAQCanBgAAAAHdElNRQfgCBcBGAc6k/IIAAABEElEQVRYw+2WPY6DMBCFvwk/JWei4Uqp02QLciSanImSYM0WEJaIMPY6KyUr+RUjg595Zh6eARISEhI+GLq9I9vRPvsOMSRqGm7zxUglR83EgWbitKUnn+cKOrnGvMNZHwBawhQfZ/S8/5SDoXAL3ovBzL2Lr3SUjFSAgzle6MkZaKhNCwIEOvm6WysOQJyKHBdza9vJg1egXL4H3Y5+ZmMExlWM5lgC1Sq+wtn5SI1j9RuOddAyMsBN1sZz/jvel6K/MtmSaFVVtX2NY52DfhWjOZZAHlCtvBx/LRrMjA++5f5q2ihTuX7S0QYaT8c0DTwFd7RTXIqK4L0UcSnqVs3weUdbmv4bf1sSEhISPgHfjAOqGm16rssAAAAASUVORK5CYII=";
    /**
     * Selected by "sdk_video_getapp_big", a separate key from "sdk_video_getapp"; the two entries
     * are independent and share no bytes.
     */
    private static final String SDK_VIDEO_GETAPP_BIG_PNG = "iVBORw0KGgoAAAANSUhEUgAAAGAAAABgAgMAAACf9p+rAAAADFBMVEUAAAD///////////84wDuoAAAABHRSTlMA/wCA4LPRVwAAAIhJREFUeAHtzbEJw0AMQFEveaTLIBlJQqVG0RKeIhAwvNpNMNxvX/GPG+3Wr7g64uombNgwi15AC2+ghA+Qwul8XAjtQigXQroQYlwI7UIoF0K6EGJcCO1CKBdCuhBiXAjtQigXQroQYlwI7UIoF0K6EGJYhNAsQigWISQLwR4Ka9kzgWzDX+AL65Wl6DEWiToAAAAASUVORK5CYII=";
    private static final String SDK_VIDEO_GETAPP_PNG = "iVBORw0KGgoAAAANSUhEUgAAADAAAAAwCAQAAAD9CzEMAAAAZElEQVRYw+3Ruw3AMAwDUY3OzZUmRRD4E9iim9wNwAdbEURHyk4AAAAATiCVK8lLyPsKeT9K3lsownnunfkPxO78hKiYHxBV8x2icr5BVM+/CMf8g3DN34Rzns6ViwHUAUQ/6wIAd5Km7l6c8AAAAABJRU5ErkJggg==";
    /**
     * Selected by "sdk_video_gray_button.9", again with the ".9" suffix as a literal part of the
     * key.
     */
    private static final String SDK_VIDEO_GRAY_BUTTON_9_PNG = "iVBORw0KGgoAAAANSUhEUgAAAA4AAAAOCAYAAAAfSC3RAAABe2lUWHRYTUw6Y29tLmFkb2JlLnhtcAAAAAAAPD94cGFja2V0IGJlZ2luPSLvu78iIGlkPSJXNU0wTXBDZWhpSHpyZVN6TlRjemtjOWQiPz4KPHg6eG1wbWV0YSB4bWxuczp4PSJhZG9iZTpuczptZXRhLyIgeDp4bXB0az0iWE1QIENvcmUgNS41LjAiPgogPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4KICA8cmRmOkRlc2NyaXB0aW9uIHJkZjphYm91dD0iIgogICAgeG1sbnM6dGlmZj0iaHR0cDovL25zLmFkb2JlLmNvbS90aWZmLzEuMC8iCiAgIHRpZmY6SW1hZ2VMZW5ndGg9IjE0IgogICB0aWZmOkltYWdlV2lkdGg9IjE0Ii8+CiA8L3JkZjpSREY+CjwveDp4bXBtZXRhPgo8P3hwYWNrZXQgZW5kPSJyIj8++5oRLQAAAYBpQ0NQc1JHQiBJRUM2MTk2Ni0yLjEAACiRdZHPK0RRFMc/M2jECLGwsHgJKzRGTWyUkYaapDHKr83MnXkzama83htJtspWUWLj14K/gK2yVopISdlZExv0nDejRjLndu793O8953TvueCOZlTWqvRBNpc3I6GgNj0zq3mecNEo7qMnpixjaGIiTFl7v5VIsetup1b5uH+tNpG0FLiqhQeVYeaFR4XDy3nD4S3hZpWOJYRPhLtMuaDwjaPHi/zscKrInw6b0cgwuBuEtdQvjv9ilTazwvJy2rOZJfVzH+cl3mRualLWNvFWLCKECKIxxgjDBOhlQOYA3fjpkR1l8n2F/HEWJVfJbLCCyQIp0uTpEnVJqidl1UVPysiw4vT/b18tvc9frO4NQtWjbb92gGcTvjZs++PAtr8OoeIBznOl/MV96H8TfaOkte9B/RqcXpS0+DacrUPLvREzYwWpQtyt6/ByDHUz0HQFNXPFnv2cc3QH0VX5qkvY2YVOia+f/wZk8mfluee71QAAAAlwSFlzAAALEwAACxMBAJqcGAAAAElJREFUKJFjZEAF/xnwA0YUxoIFCwhpQAEJCQmMTKRoQAYsDEjOS0hIWI1P8YIFC0JhbLJtHNVIC40sDJDU85+BATWeaGYj2QAAOccNUVe/wU0AAAAASUVORK5CYII=";
    private static final String SDK_VIDEO_LAUNCH_BIG_PNG = "iVBORw0KGgoAAAANSUhEUgAAAGAAAABgCAQAAABIkb+zAAABeUlEQVR4Ae3VMUoDURSF4ddpcC0SAiq4zkScIosQ7CW4iIjZhGKVNHMsLwgemBDj++Gc2z/+Dwam/b4sy7Isy7JMCw3a6aBj137cSd6pa3I301o1HGCmV4kMWEtkwEJiAwY6YEcHHOgA/8Bf3L2+oIDKRwIqHwmofCSg8nkAn/8JANj8OwDA5jcAwOUDAC4fAHD5AIDLBwBcPgDg8gEAlw8AuPy+AT7/Vg0AcPkAgMsHAFw+AeDzp985AT4fAHD5AIDLBwBcfs8An/9R+R0DfD4A4PIJgAn53f3IfD4A4PIBAJcPALh8AMDlAwAuv2+Az79RAwBcPgDg8gEAl88APJt8BOBKG5MPABRBlQ8CFKHyUYAiVD4LUISnygcA/AUQQAABBBBAAAEc1NP20wHv6mnb6YBH9bTldMBco3rZqOvpgKZBvWyldgzgUhv1sBddeIAjDBr/+eNZmfwCmJvrQW/a69zba6tlffseQLgATn8BBBBAAAEEEMA3RRZtbNZOXhwAAAAASUVORK5CYII=";
    private static final String SDK_VIDEO_LAUNCH_PNG = "iVBORw0KGgoAAAANSUhEUgAAADAAAAAwCAQAAAD9CzEMAAAAyUlEQVR4Ae3XMcrCQBRF4QfuRbIEC5ehNm7PPtGFyU9iZ+BKwOLBxZ+BOWl03m2H84FWiXbt6FOnQaP+u3iv4M2yUF6nP/mBwCCtC4wrA/agdGfNPOB5GrD8DAOWP8GA5QMGLA8DnmcAyz+XPA14HgQsTwOW91UAlucAyx8VLGB5AijIM3+y5VnA8iBg+YOCBSxPA3vLw8BGF8szQCYsjwCZ2Cl4wNeArwAeIm76DNwQoC/4AKm4u7YOZOKqqeLH6XPeAX4N+AXgBfcdGG+F9apoAAAAAElFTkSuQmCC";
    private static final String SDK_VIDEO_PAUSE_PNG = "iVBORw0KGgoAAAANSUhEUgAAAGAAAABgAQAAAADK40qVAAAAAnRSTlMAAHaTzTgAAAAXSURBVHgBYwCDUfD/PwgPJ84oZ5QzCgACwN8h2UrxtAAAAABJRU5ErkJggg==";
    private static final String SDK_VIDEO_PAUSE_SMALL_PNG = "iVBORw0KGgoAAAANSUhEUgAAADAAAAAwAQAAAAB/ecQqAAAAAnRSTlMAAHaTzTgAAAATSURBVHgBY6AS4P/A/2FoU9QBAIYQN8nbUM+PAAAAAElFTkSuQmCC";
    private static final String SDK_VIDEO_PLAY_PNG = "iVBORw0KGgoAAAANSUhEUgAAAGAAAABgCAQAAABIkb+zAAABHklEQVR4Ae3asU0DQRQGYTshdAFUADVQBVVAF1AFdEET1wMdkJOS+CGkqWAJViPNf7mlT7JH57s9tbW11lprrbXWWmvzMbdz2nf9/yNmvud5zmbA34651wLYz7zOjRbAPudBC2DXeZ+LFsC+5tELYMRVDCCuZgBxdQOIqxlAXN0A4moGEFc3gLi6AcTVDCCubgBxNQOIqxtAXM0A4uoGEFc3gLiaAcTVDSCuZgBxdQOIqxlAXANs/Aq9zaUf8aaMvpgzesyd+Vbiac7dzHU7vRjMDYD+UhJMK4Bg6gDrwezRYg93CeYGQC84CKYVQDB1gPVg9qK7owYEcwOg4zYE0wogmE4AwbQC9McuuQIECBAgQIAAAQIECBAgQADZ9Qv6QxCkWXPaDAAAAABJRU5ErkJggg==";
    private static final String SDK_VIDEO_PLAY_SMALL_PNG = "iVBORw0KGgoAAAANSUhEUgAAADAAAAAwCAQAAAD9CzEMAAAAo0lEQVR4Ae3WMQ3CQBxG8XZhrAAUFA2oQAW4ABXgAhP1gAN21i73GL+RhOQlXPh/tzb5DX25dviH1Wo17mwZvj+fH4EXJ0YTAFjYuQCsXNg4QPZg7wLQuDE5QPbkIAFZ4pWAxCsBiVcEEq8GJF4RSLwakHg7BhpXpk5f8srZzHRhNq+KI2Onl516XSfIzj6ZCVIBEqQAJEgL8H4dc34cKKCAAt5OnDwnCyae2QAAAABJRU5ErkJggg==";
    private static final String SDK_VIDEO_REPLAY_PNG = "iVBORw0KGgoAAAANSUhEUgAAAGAAAABgCAQAAABIkb+zAAADU0lEQVR4AezPsQkAURTDsBvdm+um+EXgOX1A33VdL5Pv7d7exzIglgGxDIhlQCwDYhkQy4BYBsQyIJYBsQyIZUAsA2IZEMuA/O3bzyt0XQDA8ffet2bKYJAFZTfY0pNM8gfIWhZKlkoKIWshZMiPKPXslSGTxZM/QHmeBVlJM+wwE8/MAsNi0PddnzvHeMc9d2ZO3c/9B85X173nnnPmKx+8EuecCPP00lBaAdPk74o1OjFKIWCa77tiiqriBkxj1zMLVOscAJBiGFPDW0jwm2ad/oll0gwU7zGqyjpmab7IPNQQoIsRdkiQSwRv6U8l2tggyWeO8OowmStjlDvkDjD1mE77WCSDzKo+HzQtRJHp1+eTspwDsqVp0uej3mSbbCeYOi2ryBKGdFrYMolglaRKp6XFCmJYzem1uNtKBtETfr2W15ewmtRrg8NHHFEMQ68tpnGsOvTa5CsjiWil2AH5brNuIrp0PkDt1Y5VvV4BBveIevQK+IddRLO6BYwh2tctoBvRmW4BjYhudQuoRfSiW4AX0bv9gA9EHt0CXhHVFPQWStsPiCMKFPSf+MZ+wDmiroI+Rk/tB0QQjRT0RbZnP2Ae0Y6jAWFEM/YDehElHJ3MPaifzDVg1eZYQBCrOhUvsitEG44FbCG6UPNBs4YoSZkjw/eRQhRSE9CJ1agjARNYBdUEGFwjusOnfPjlJBBF1a0LTWG1qDxgGasJdQFVPCPK0KJ0+D94Q/RIpcqVuQWsopQrG34l1yB/hakKqCYl35BTcP3LIVYP+FWvTg+TbVtJwE+yDarf4DD5I00wbf71ZcM/xnBih6aZF7JFqLBx7x+S7YmAU5t8A8jEaP3mk+camT4nt1nXkcmwhC/P19Yyb8iEnN3oNokgF2f8f86RfEySQC6M4fROvZcjPpNkk/YcQzAIskWKz/zCU4jDHl4OyOWeXcboppFavHippZFuxgjzQC5hPIU6bmOyimqhQh946ieNKs/0FePIWRMnqHBMoFiH/kyGSGLHXwYxinv4u5o5nviOR2bwl8bvB/xMEiMfUSaoLK2foBh0sMIlX7kgRLCUf0dWTw+z7HPGLS+8806aG07ZY4Ye6tQfv9f0cgPcADfADXAD3AA3wA1QcP0Hp+/b/0jHHk0AAAAASUVORK5CYII=";
    private static final String SDK_VIDEO_REPLAY_SMALL_PNG = "iVBORw0KGgoAAAANSUhEUgAAADAAAAAwCAQAAAD9CzEMAAABkElEQVR4Ae3XMU4bQRQAUMuRWEe2L4DcwFKHSyA4AZbFaaayMIlSG5kSJG5iiQY5F8BOimhFa4rd5qVzRezZrKcKf9rVf9LMn/9nW/9bCFr1Vr3PAymBQEogkBIIpAQCKYFASiCQEggAACqvnsyM9JsDwbZ4c+ckJQCVG50IoAHBQr7PQz5w6MzYCwAKp/sv07ahJRsiT3HRuu4BLHTStIpvACapmt0DoJKnadc9K8As1cAZAdZ6zYC/jcy2JWAYD9Rb14BpKuAcME8FDABFKiADlLuBCnCQCngFHKbaoifAWS3gIv6QZ4BxLWASX6YjwIt2dPpPVoDL3UDfG2AYDVwB1roxZXoHWOpGpe/7BbiNa3YnKsB9FPAIKB3HdtMbAF93pv+OTVnEAp/9APCgt2VzHgE8y+pMtFwBYGWk/U7lXPkJ4LejukP/dEPA0rVzA5nMwIWJFWzSf1H/2SK3EBPPjv714dUxUdkWpbGs2fM9N7P2XqzdOt7PH07P0NRcoVQqzE1dxl3DlqbrA/gA/gA/Her30NssBQAAAABJRU5ErkJggg==";
    private static final String SDK_VIDEO_VOLUME_OFF_PNG = "iVBORw0KGgoAAAANSUhEUgAAADAAAAAwCAQAAAD9CzEMAAAAAmJLR0QA/4ePzL8AAAAJcEhZcwAACxMAAAsTAQCanBgAAAAHdElNRQfgCBcBFwO6ZireAAACuklEQVRYw+2WzWtUZxTGf+/MvdNUjRS6KMEGRJdiU9y0q6CULnTRhZClZqALIWYWXQhFN3FRXApJCm78+AP8AwqFFipIBNtCoQhFyMZtYaoRM5+/Lu47k0lyE+cjkM08u/vee89znvPxngNjjDHGYUHAIO77Fvb64n3mE3AODPQYELAYT08BmDq094/UhV0URTBYAnXNy2C6t879KObUhnqlE6iOCX8Ej4D6Rn3pZ5kTg5kP4IK6oV7vGLAI3lLwGKj6TtVbYMogKsworqrNDoVF8LYq+AE45Q21Zlt90En5QBUELkaKq9HH320qWIrPx/xDbak3d2ZrEIoNdTGa/GmLwIIJ+NgMZ00dMEwZxXxUsRjPX2bGwSQz55/WNDsfwP+ep29t2IqBSgxmWtadBLHo8Zjuy/khyi0xz/M1DUAKvKbCNE1KVMKqSWhaCnXlFZ/zmnZo+T13qPN3OCd9Vqw/uBvtmItOo+kamJo6ZcumVafzbBVyGRq5WmXF+ViPz4AvnA0N2lR5QpGjzPRPkI9AnUdWQt00fMkvwDXA8I4XQMLJvJ+SgZq8hCxLWIHwlb8xE2viXwA+GlVBJ1DLlsGJMMvzbYUXDoJAAps8tBI2LYWy2f+fAFAdnaBB4BITtFi2EuoWQpuCH3IGaLLev5t5ZapaU/C72N1lMJh6Qm1a9dP+k/xzt1RbnGaeBj3XQLhrnVXe8tDJsKJU+ZUL/BNe9dloOxveJbXeo2ACvBJVVOI3f3mRIedzGim2CEoG8Hq8qsudi2/4+Zx2VdS613VGUXczU2Ey0DzIC5hL2RyOBCXwY/+zbStSDEuwM1BxZJ5wKV6AW4EKQxN0A3VTwcltQ/9ez9QbbdPLWVteeAYsxyVnbvSFsnfxeuo33fG5qN4fScF+q6MhLpoJB4Xty2+2TcgYY4xxaPgfs897ZX0kZAMAAAAASUVORK5CYII=";
    private static final String SDK_VIDEO_VOLUME_ON_PNG = "iVBORw0KGgoAAAANSUhEUgAAADAAAAAwCAQAAAD9CzEMAAAAAmJLR0QA/4ePzL8AAAAJcEhZcwAACxMAAAsTAQCanBgAAAAHdElNRQfgCBcBFxQ5ta8ZAAAB/0lEQVRYw+2WvYoTYRSGny/JRNxNJILNIipoJYsSbKwUGxvBQr0AwcobEH+LbcQb0MrCG7Cwt1SWrdQVVFhcVLQVgsuy5GfyWMzETXCE2WQCFvO2M5z3fO855z0HSpQo8X9CwCAgFhy2CgbwOICRBWdeBYN1UNe8CkaGQl4xCuETcAHULfWzp5MXFSFOBN5TsAGq7qh6P/02I0UErqiC+8Alb6ldh+qzUclnE2clkQWsp4QN36hx+oow1Sscz75nd5fAijXwuQlOGU1Z7F1xdERgBawl4XxrV91M/tyTKIyL0xsjaIBfbIJY9UBa7mvZEmW2mBe4SB+AmBNcp0+SXY96CDbDlvKDNr8Yhtg7PKLHh3BGcnasD81Gd6JN18DIyCVjB3Y8khWrksnQz5HFNmc9H/oM6fCKKou08xPkQQ25CRh2+ATUOFYsQWBAO+2JnwC0iiXIicoMBlXjXdqHhwDoFEswIPAYCO7nJDDga3apspBnJhdZDatGQItzxGyznp/g5Z9WnRy08eH8xmUjhiH2BoGYzfA956DlsooNF1KraKVWcYU5md26XXVjD2aX066rVsEXKfXy9HadvXDq4EHfpwvn7tQL558r87APEsnUpzOtzIyl35xY+reLWfrZZ8tHlws5WzIPr9deKvDw+ut0PDqX03HOx2+JEiWmxW+O0ddYkhL32gAAAABJRU5ErkJggg==";

    /**
     * Returns a new stream over the decoded bytes for a known key, or null for a null or unknown
     * key. Matching uses String.equals, so it is exact and case-sensitive: "sdk_video_play"
     * matches, while "SDK_VIDEO_PLAY", "sdk_video_play " and "sdk_video_play.png" all fall through
     * every branch and return null. Each successful call returns a distinct stream positioned at
     * its start, so two callers asking for the same key never disturb each other's read position.
     */
    static InputStream getImageStream(final String key) {
        // Starting at null makes null the result for both the null-key path and the no-match path
        // without a separate return statement.
        ByteArrayInputStream inputStream = null;
        // The guard is required because every branch below calls key.equals, which would throw
        // NullPointerException on a null key; with it, null simply returns null.
        if (key != null) {
            // Stays null when none of the branches matches, which is what tells the step below to
            // skip decoding.
            String base64EncodedImage = null;
            // The branches test distinct literals, so their order does not change any result. A
            // new entry must use a key not already present, because a second branch with the same
            // literal would never be reached: the first match wins and the rest of the chain is
            // skipped.
            if (key.equals("sdk_button")) {
                base64EncodedImage = SDK_BUTTON_PNG;
            } else if (key.equals("sdk_push_frame")) {
                base64EncodedImage = SDK_PUSH_FRAME_PNG;
            } else if (key.equals("sdk_video_button.9")) {
                base64EncodedImage = SDK_VIDEO_BUTTON_9_PNG;
            } else if (key.equals("sdk_video_fullscreen")) {
                base64EncodedImage = SDK_VIDEO_FULLSCREEN_PNG;
            } else if (key.equals("sdk_video_fullscreen_exit")) {
                base64EncodedImage = SDK_VIDEO_FULLSCREEN_EXIT_PNG;
            } else if (key.equals("sdk_video_getapp")) {
                base64EncodedImage = SDK_VIDEO_GETAPP_PNG;
            } else if (key.equals("sdk_video_getapp_big")) {
                base64EncodedImage = SDK_VIDEO_GETAPP_BIG_PNG;
            } else if (key.equals("sdk_video_gray_button.9")) {
                base64EncodedImage = SDK_VIDEO_GRAY_BUTTON_9_PNG;
            } else if (key.equals("sdk_video_launch")) {
                base64EncodedImage = SDK_VIDEO_LAUNCH_PNG;
            } else if (key.equals("sdk_video_launch_big")) {
                base64EncodedImage = SDK_VIDEO_LAUNCH_BIG_PNG;
            } else if (key.equals("sdk_video_pause")) {
                base64EncodedImage = SDK_VIDEO_PAUSE_PNG;
            } else if (key.equals("sdk_video_pause_small")) {
                base64EncodedImage = SDK_VIDEO_PAUSE_SMALL_PNG;
            } else if (key.equals("sdk_video_play")) {
                base64EncodedImage = SDK_VIDEO_PLAY_PNG;
            } else if (key.equals("sdk_video_play_small")) {
                base64EncodedImage = SDK_VIDEO_PLAY_SMALL_PNG;
            } else if (key.equals("sdk_video_replay")) {
                base64EncodedImage = SDK_VIDEO_REPLAY_PNG;
            } else if (key.equals("sdk_video_replay_small")) {
                base64EncodedImage = SDK_VIDEO_REPLAY_SMALL_PNG;
            } else if (key.equals("sdk_video_volume_off")) {
                base64EncodedImage = SDK_VIDEO_VOLUME_OFF_PNG;
            } else if (key.equals("sdk_video_volume_on")) {
                base64EncodedImage = SDK_VIDEO_VOLUME_ON_PNG;
            }
            // Decoding is skipped for unmatched keys, so an unknown key costs only the string
            // comparisons and allocates nothing.
            if (base64EncodedImage != null) {
                // The text is decoded on every call into a new byte array, and the stream reads
                // from that array. Closing a ByteArrayInputStream has no effect, so a caller that
                // forgets to close it leaves no resource open; the bytes are simply released once
                // the stream is unreachable. Base64.DEFAULT selects the standard alphabet, and any
                // text it rejects surfaces here as an IllegalArgumentException thrown to the
                // caller rather than as a null return.
                inputStream = new ByteArrayInputStream(Base64.decode(base64EncodedImage, Base64.DEFAULT));
            }
        }
        // Callers must handle null, because this returns null for a null key and for any key
        // outside the eighteen listed above.
        return inputStream;
    }
}
