// Stand-in for ZBar's Java wrapper (net.sourceforge.zbar), whose native decoder is Android-only:
// the members the app's scanner uses, decoding QR codes with ZXing.
package net.sourceforge.zbar;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The codes the last scan found.
 */
public class SymbolSet implements Iterable<Symbol> {
    private final List<Symbol> symbols = new ArrayList<Symbol>();

    void add(Symbol symbol) {
        symbols.add(symbol);
    }

    public int size() {
        return symbols.size();
    }

    @Override
    public Iterator<Symbol> iterator() {
        return symbols.iterator();
    }
}
