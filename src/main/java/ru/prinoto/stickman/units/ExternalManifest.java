package ru.prinoto.stickman.units;

/**
 * Currently it's just stub for meta info about an external pack.
 */
public class ExternalManifest {
 
}
