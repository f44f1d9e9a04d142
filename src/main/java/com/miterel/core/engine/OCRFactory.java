package com.miterel.core.engine;

/**
 * The type of the OCR factories OCRFactoryBuilder builds; the program hands in the class.
 */
public interface OCRFactory {

}
