package unnamed;

class ClassNameConverter extends MethodSet.ElementFormatter {
    private final MethodSet owner;

    ClassNameConverter(MethodSet owner, Object[] elementArray) {
        owner.super(elementArray);
        this.owner = owner;
    }

    @Override
    String convert(Object obj) {
        // Null goes to ofObject; anything else must be a Class or the cast throws.
        return obj != null ? ClassNames.ofClass((Class) obj) : ClassNames.ofObject((Object) null);
    }
}
