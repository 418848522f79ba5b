package com.galdevan.ihp.model;

/** The option lists the pickers show; sent to them by ordinal in "cell_type". */
public enum CellType {
    ENERGY, SIZE, INTEREST, ALLERGY, TEMPERAMENT
}
