/*
 * Turns the raw card files held in a RavKavCardStorage.RawCardData into hex strings and packs them
 * into one of two dump objects. Each getter hex-encodes one record. Both dump methods read the
 * counters, environment and contract list, then eight contracts, six events and four special
 * events in index order, so each of those lists must hold at least that many records.
 */
package co.evmetec.ravkavlib.core;

public class CardDumpGenerator {
    private final RavKavCardStorage.RawCardData cardFiles;
    /**
     * Stays null when the one-argument constructor is used, and the dump methods then leave rkId
     * unset.
     */
    private Long cardId;

    public CardDumpGenerator(RavKavCardStorage.RawCardData cardFiles) {
        this.cardFiles = cardFiles;
    }

    public CardDumpGenerator(RavKavCardStorage.RawCardData cardFiles, Long cardId) {
        this.cardFiles = cardFiles;
        this.cardId = cardId;
    }

    private Long getCardId() {
        return this.cardId;
    }

    public String getContractList() {
        return HexUtil.toHex(this.cardFiles.contractList.get(0).getBytes().toByteArray());
    }

    /**
     * cardIndex is 1-based: cardIndex 1 reads list element 0 and cardIndex 8 reads element 7. An
     * index of 0 or one past the list size throws IndexOutOfBoundsException, and the same holds
     * for getEvent and getSpecialEvent.
     */
    public String getContract(int cardIndex) {
        return HexUtil.toHex(this.cardFiles.contracts.get(cardIndex - 1).getBytes().toByteArray());
    }

    public String getCounters() {
        return HexUtil.toHex(this.cardFiles.counters.get(0).getBytes().toByteArray());
    }

    public String getEvent(int cardIndex) {
        return HexUtil.toHex(this.cardFiles.events.get(cardIndex - 1).getBytes().toByteArray());
    }

    public String getEnvironment() {
        return HexUtil.toHex(this.cardFiles.environment.get(0).getBytes().toByteArray());
    }

    public String getSpecialEvent(int cardIndex) {
        return HexUtil.toHex(this.cardFiles.specialEvents.get(cardIndex - 1).getBytes().toByteArray());
    }

    public EvmeTecCardDump toEvmeTecCardDump() {
        EvmeTecCardDump cardDump = new EvmeTecCardDump();

        Long cardId = getCardId();
        if (cardId != null) {
            cardDump.rkId = cardId;
        }

        cardDump.counters = this.getCounters();
        cardDump.environment = this.getEnvironment();
        cardDump.contractList = this.getContractList();
        // The loop bounds fix the dump at eight contracts, and appending from 1 to 8 keeps each
        // record at its card position.
        for (int cardIndex = 1; cardIndex <= 8; cardIndex++) {
            cardDump.appendContract(this.getContract(cardIndex));
        }
        for (int cardIndex = 1; cardIndex <= 6; cardIndex++) {
            cardDump.appendEvent(this.getEvent(cardIndex));
        }
        for (int cardIndex = 1; cardIndex <= 4; cardIndex++) {
            cardDump.appendSpecialEvent(this.getSpecialEvent(cardIndex));
        }

        return cardDump;
    }

    /**
     * Same layout as toEvmeTecCardDump, but the card ID is written as a decimal string.
     */
    public ShamashCardDump toShamashCardDump() {
        ShamashCardDump cardDump = new ShamashCardDump();

        Long cardId = getCardId();
        if (cardId != null) {
            // String.valueOf gives the decimal form, so a card ID of 1234 becomes "1234".
            cardDump.rkId = String.valueOf(cardId);
        }

        cardDump.setCounters(this.getCounters());
        cardDump.setEnvironment(this.getEnvironment());
        cardDump.setContractList(this.getContractList());
        for (int cardIndex = 1; cardIndex <= 8; cardIndex++) {
            cardDump.appendContract(this.getContract(cardIndex));
        }
        for (int cardIndex = 1; cardIndex <= 6; cardIndex++) {
            cardDump.appendEvent(this.getEvent(cardIndex));
        }
        for (int cardIndex = 1; cardIndex <= 4; cardIndex++) {
            cardDump.appendSpecialEvent(this.getSpecialEvent(cardIndex));
        }

        return cardDump;
    }
}
