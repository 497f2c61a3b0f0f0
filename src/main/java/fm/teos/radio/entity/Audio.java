package fm.teos.radio.entity;

/**
 * The audio file of an episode.
 */
public class Audio {
    public String url;
}
