package material;

/**
 * The material library kept with the local settings; the same thing as library.MaterialLibrary.
 */
public class MaterialLibrary extends library.MaterialLibrary {
}
