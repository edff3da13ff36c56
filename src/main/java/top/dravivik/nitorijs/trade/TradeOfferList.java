package top.dravivik.nitorijs.trade;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The live, ordered offer list of one trade event. It is copy-on-write, so a script that removes
 * offers from inside {@code forEachOffer} does not break the iteration.
 */
public class TradeOfferList extends CopyOnWriteArrayList<TradeOfferView> {

    /** Removes every view whose id equals {@code id}, marking each one removed. */
    public void removeById(String id) {
        for (TradeOfferView view : this) {
            if (view.getId().equals(id)) {
                view.remove();
            }
        }
    }
}
