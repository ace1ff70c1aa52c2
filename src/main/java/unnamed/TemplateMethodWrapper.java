package unnamed;

import freemarker.template.SimpleNumber;
import freemarker.template.TemplateModelException;

import java.util.Collections;
import java.util.List;

public class TemplateMethodWrapper implements TemplateMethodModel, TemplateSequenceModel {
    private final WrapperEnvironment environment;
    private final MethodSet method;
    private final Object target;

    TemplateMethodWrapper(Object target, MethodSet method, WrapperEnvironment environment) {
        this.target = target;
        this.method = method;
        this.environment = environment;
    }

    @Override
    public Object invoke(List arguments) throws TemplateModelException {
        // The overload is chosen from the actual arguments before invoking.
        MethodInvocation pinvoker = this.method.selectInvocation(arguments, this.environment);
        try {
            return pinvoker.invoke(this.environment, this.target);
        } catch (Exception e) {
            // TemplateModelException is rethrown unchanged. Other exceptions are wrapped with the
            // target and the chosen member.
            if (e instanceof TemplateModelException) {
                throw ((TemplateModelException) e);
            } else {
                throw InvocationErrors.newException(this.target, pinvoker.getMember(), e);
            }
        }
    }

    @Override
    public TemplateValue get(int index) throws TemplateModelException {
        // Indexing calls the method with the single argument index.
        List<SimpleNumber> list = Collections.singletonList(new SimpleNumber(new Integer(index)));
        return (TemplateValue) invoke(list);
    }

    @Override
    public int size() throws TemplateModelException {
        // Size is unsupported for this model and always throws.
        throw new TemplateModelException(new StringBuffer().append("?size is unsupported for ").append(getClass().getName()).toString());
    }
}
