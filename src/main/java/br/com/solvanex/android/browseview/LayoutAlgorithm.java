package br.com.solvanex.android.browseview;

import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.model.Card;
import br.com.solvanex.android.model.CardMatrix;
import br.com.solvanex.android.model.CardTemplate;

import java.util.List;

/**
 *
 * Algorithm class used to place {@link Card}s at the correct spot within the view.
 *
 *
 */
public class LayoutAlgorithm {
    /**
     * This function takes a set of {@link Card} and distributes them in the view,
     * based on the width and height of each card's template.
     * Island cards are added at their preset locations first. The other cards are
     * laid out one after another, each at the first spot where it fits, walking
     * the columns of a row and then moving on to the next row.
     *
     * @param matrix    The {@link CardMatrix} that gets populated with {@link Card}s
     * @param cards     The list of {@link Card}s we will place in the matrix
     * @param islands   The list of {@link Card}s which get priority for placement into
     *                                  the matrix. These are mapped to their locations
     *                                  first and then other cards are applied anywhere a space is available
     */
    public static void apply(CardMatrix matrix, List<Card> cards,
                             List<Card> islands) {

        // Get the next MatrixIndex where a card will be applied to the matrix.
        // The starting index can be different depending on what is already in the matrix.
        CardMatrix.MatrixIndex startPoint = matrix.getNextPagingIndex();

        // Islands go in first so their fixed cells are taken before the free search runs; a
        // missing location throws after earlier islands are already added.
        if (islands != null) {
            for (Card card : islands) {
                if (card.getLocation() == null) {
                    throw new IllegalArgumentException("All island cards must have a preset location");
                }

                matrix.add(card.getLocation().row, card.getLocation().column, card);
            }
        }

        if (cards != null && cards.size() > 0) {
            DpsLog.v(DpsLogCategory.BROWSE_VIEW, "Loading %d cards into the browse view matrix. Starting at index %d with element %s",
                    cards.size(), matrix.getCount(), cards.get(0).getContentElement().getId());

            for (Card card : cards) {
                CardTemplate cardTemplate = card.getTemplate();

                if (cardTemplate == null) {
                    DpsLog.e(DpsLogCategory.BROWSE_VIEW, "Missing card template for card %s in collection %s.",
                            card.getContentElement().getName(), card.getCollectionElement().getCollection().getName());
                    continue;
                }

                if (cardTemplate.isShell()) {
                    DpsLog.e(DpsLogCategory.BROWSE_VIEW, "Attempting to apply layout algorithm using shell Template: " + cardTemplate.getName());
                    continue;
                }

                // A template width of -1 spans the whole row.
                int matrixWidth = matrix.getWidth();
                // With a matrix width of 4, a template width of -1 becomes 4.
                int templateWidth = cardTemplate.getWidth() == -1 ? matrixWidth : cardTemplate.getWidth();

                // Without this check the column loop below would never find a start column and the
                // row loop would never end.
                if (matrixWidth < templateWidth) {
                    DpsLog.e(DpsLogCategory.BROWSE_VIEW, "The card with id %s does not fit in the layout (cardSize: %d, matrixSize: %d)",
                            card.getCollectionElement().getId(), templateWidth, matrixWidth);
                    continue;
                }

                // Start searching from the next paging index.
                int row = startPoint.row;
                int column = startPoint.column;

                boolean fitInMatrix = false;
                while (!fitInMatrix)    // walk rows
                {
                    // A card only starts where enough columns remain: width 4 and template width 2
                    // allow columns 0 to 2.
                    while (column < matrix.getWidth() && matrix.getWidth() - column >= templateWidth)   // walk columns
                    {
                        if (matrix.canFit(row, column, card)) {
                            matrix.add(row, column, card);
                            fitInMatrix = true;
                            break;
                        }

                        ++column;
                    }

                    // This also runs after a successful placement, so row ends one past the row
                    // the card went into.
                    column = 0;
                    ++row;
                }

                // Only 1x1 cards move the search start, so later cards do not search rows above
                // the one just filled.
                if (templateWidth == 1 && cardTemplate.getHeight() == 1) {
                    // -1 because we have already incremented to get to the next row.
                    startPoint.row = row - 1;
                    startPoint.column = column;
                }
            }

            // Called only when cards were given; placing islands alone sends no notification.
            matrix.notifyApplyDone();
        }
    }
}
