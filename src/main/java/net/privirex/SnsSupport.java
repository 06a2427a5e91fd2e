/*
 * Callbacks for share, favorite, like and comment actions; doShare also takes a title.
 */
package net.privirex;

/**
 * Callbacks for social networks.
 *
 */
public interface SnsSupport {
    
    void shareTo();

    void toggleFavorite();

    void toggleLike();

    void doComment();
    
    void doShare(String title);
}
