package sticker;

// TODO(issue 5): drawn through its own matrix, bounds, hit test
public abstract class Sticker {
}
