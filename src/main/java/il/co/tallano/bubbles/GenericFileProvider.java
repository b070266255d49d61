/*
 * Declares the app's FileProvider subclass, adding nothing to the base.
 */
package il.co.tallano.bubbles;

import android.support.v4.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
