package com.aldevan.phonix.util;

/**
 * Round contact picture. The adapters declare fields of this type but never create one.
 */
public class RoundImage {
}
