/*
 * Holds two parallel constant arrays pairing each MIDI music file name with its MIME type.
 */
package unnamed;

/** 音乐文件名及其类型.
 */
public interface MusicConfig {
    
    public static final String musicFiles[] = { 
        "music_gameinftro.mid", 
        "music_yingdi.mid",  
        "music_game.mid",
        "music_menu.mid"};


    /**
     * Each entry matches musicFiles at the same index, so both arrays must keep equal length and
     * order.
     */
    public static final String musicTypes[] = {
        "audio/midi",
        "audio/midi",
        "audio/midi",
        "audio/midi"};

}
