package sticker;

// TODO(issue 5)
public class IconSticker extends Sticker {
}
