/*
 * Declares the Hilt component tree for the app, which Dagger turns into the working object graph.
 * SingletonC is the root; the builder modules place ActivityRetainedC and ServiceC under it,
 * ActivityC and ViewModelC under ActivityRetainedC, FragmentC and ViewC under ActivityC, and
 * ViewWithFragmentC under FragmentC. Each child can use every binding of its ancestors but not of
 * its siblings. A child is only reachable through its parent: Hilt's component managers fetch a
 * child's builder through an entry point on the parent instance, so a parent must be built before
 * any of its children. View-model bindings are split, with KeyModules installed in
 * ActivityRetainedC and BindsModules in ViewModelC.
 */
package com.norbelix.reader;

import androidx.hilt.work.HiltWrapper_WorkerFactoryModule;

import com.norbelix.reader.data.repository.ReviewModeManager;
import com.norbelix.reader.di.DatabaseModule;
import com.norbelix.reader.di.DictionaryModule;
import com.norbelix.reader.di.NetworkModule;
import com.norbelix.reader.di.ReaderModule;
import com.norbelix.reader.di.WebSocketModule;
import com.norbelix.reader.ui.MainActivity_GeneratedInjector;
import com.norbelix.reader.ui.MainViewModel_HiltModules;
import com.norbelix.reader.ui.screens.bookdetail.BookDetailViewModel_HiltModules;
import com.norbelix.reader.ui.screens.bookreviews.BookReviewsViewModel_HiltModules;
import com.norbelix.reader.ui.screens.bookshelf.BookshelfViewModel_HiltModules;
import com.norbelix.reader.ui.screens.compose.ComposeViewModel_HiltModules;
import com.norbelix.reader.ui.screens.dictionary.WordDetailViewModel_HiltModules;
import com.norbelix.reader.ui.screens.dictionary.WordSearchViewModel_HiltModules;
import com.norbelix.reader.ui.screens.highlight.HighlightListViewModel_HiltModules;
import com.norbelix.reader.ui.screens.lexile.LexileTestViewModel_HiltModules;
import com.norbelix.reader.ui.screens.library.BookSearchViewModel_HiltModules;
import com.norbelix.reader.ui.screens.library.LibraryViewModel_HiltModules;
import com.norbelix.reader.ui.screens.login.LoginViewModel_HiltModules;
import com.norbelix.reader.ui.screens.membership.MembershipViewModel_HiltModules;
import com.norbelix.reader.ui.screens.message.ConversationViewModel_HiltModules;
import com.norbelix.reader.ui.screens.messages.MessagesNewViewModel_HiltModules;
import com.norbelix.reader.ui.screens.messages.MessagesViewModel_HiltModules;
import com.norbelix.reader.ui.screens.notes.NotesViewModel_HiltModules;
import com.norbelix.reader.ui.screens.orderhistory.OrderHistoryViewModel_HiltModules;
import com.norbelix.reader.ui.screens.postdetail.PostDetailViewModel_HiltModules;
import com.norbelix.reader.ui.screens.profile.EditProfileViewModel_HiltModules;
import com.norbelix.reader.ui.screens.profile.ProfileViewModel_HiltModules;
import com.norbelix.reader.ui.screens.profile.UserHomeViewModel_HiltModules;
import com.norbelix.reader.ui.screens.reader.NoteDetailViewModel_HiltModules;
import com.norbelix.reader.ui.screens.reader.PdfReadViewModel_HiltModules;
import com.norbelix.reader.ui.screens.reader.ReaderRouteViewModel_HiltModules;
import com.norbelix.reader.ui.screens.reader.ReaderViewModel_HiltModules;
import com.norbelix.reader.ui.screens.report.ReportViewModel_HiltModules;
import com.norbelix.reader.ui.screens.reviews.ReviewsViewModel_HiltModules;
import com.norbelix.reader.ui.screens.settings.BindEmailViewModel_HiltModules;
import com.norbelix.reader.ui.screens.settings.BlacklistViewModel_HiltModules;
import com.norbelix.reader.ui.screens.settings.CheckUpdateViewModel_HiltModules;
import com.norbelix.reader.ui.screens.settings.DeleteAccountViewModel_HiltModules;
import com.norbelix.reader.ui.screens.settings.HelpCenterViewModel_HiltModules;
import com.norbelix.reader.ui.screens.settings.ReadingPreferencesViewModel_HiltModules;
import com.norbelix.reader.ui.screens.settings.SecurityPreviewViewModel_HiltModules;
import com.norbelix.reader.ui.screens.settings.SettingsPasswordViewModel_HiltModules;
import com.norbelix.reader.ui.screens.settings.SettingsPhoneViewModel_HiltModules;
import com.norbelix.reader.ui.screens.settings.SettingsViewModel_HiltModules;
import com.norbelix.reader.ui.screens.settings.TopicBlockViewModel_HiltModules;
import com.norbelix.reader.ui.screens.social.SocialViewModel_HiltModules;
import com.norbelix.reader.ui.screens.stats.StatsViewModel_HiltModules;
import com.norbelix.reader.ui.screens.vocabulary.ReviewPracticeViewModel_HiltModules;
import com.norbelix.reader.ui.screens.vocabulary.VocabCenterViewModel_HiltModules;
import com.norbelix.reader.util.TtsManagerEntryPoint;
import com.norbelix.reader.work.CloudBookUploadWorker_HiltModule;

import dagger.Binds;
import dagger.Component;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule;
import dagger.hilt.android.internal.managers.HiltWrapper_SavedStateHandleModule;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import javax.inject.Singleton;

public final class ReaderApplication_HiltComponents {
  /**
   * Private so the holder is never instantiated; it exists only to nest the component and module
   * types.
   */
  private ReaderApplication_HiltComponents() {
  }

  /**
   * Naming ServiceC under subcomponents makes ServiceC.Builder injectable in whichever component
   * installs this module, here SingletonC, which makes ServiceC a child of the singleton
   * component.
   */
  @dagger.Module(
      subcomponents = ReaderApplication_HiltComponents.ServiceC.class
  )
  interface ServiceCBuilderModule {
    /**
     * Has no body: any request for ServiceComponentBuilder is served by the ServiceC.Builder
     * binding, which is the type ServiceComponentManager's builder entry point asks for.
     */
    @Binds
    ServiceComponentBuilder bind(ServiceC.Builder builder);
  }

  /**
   * Installed in SingletonC, so each activity-retained component is created from, and inherits all
   * bindings of, the singleton component.
   */
  @dagger.Module(
      subcomponents = ReaderApplication_HiltComponents.ActivityRetainedC.class
  )
  interface ActivityRetainedCBuilderModule {
    @Binds
    ActivityRetainedComponentBuilder bind(ActivityRetainedC.Builder builder);
  }

  /**
   * Installed in ActivityRetainedC, so an activity component can only be built once the
   * activity-retained component for that activity exists.
   */
  @dagger.Module(
      subcomponents = ReaderApplication_HiltComponents.ActivityC.class
  )
  interface ActivityCBuilderModule {
    @Binds
    ActivityComponentBuilder bind(ActivityC.Builder builder);
  }

  /**
   * Installed in ActivityRetainedC beside the view-model KeyModules, so each ViewModelC inherits
   * the retained component's bindings, including those from HiltWrapper_SavedStateHandleModule.
   */
  @dagger.Module(
      subcomponents = ReaderApplication_HiltComponents.ViewModelC.class
  )
  interface ViewModelCBuilderModule {
    @Binds
    ViewModelComponentBuilder bind(ViewModelC.Builder builder);
  }

  /**
   * Installed in ActivityC, so views attached directly to an activity get a ViewC child of that
   * activity's component.
   */
  @dagger.Module(
      subcomponents = ReaderApplication_HiltComponents.ViewC.class
  )
  interface ViewCBuilderModule {
    @Binds
    ViewComponentBuilder bind(ViewC.Builder builder);
  }

  /**
   * Installed in ActivityC; FragmentComponentManager reaches the bound builder through
   * FragmentComponentBuilderEntryPoint, which ActivityC implements.
   */
  @dagger.Module(
      subcomponents = ReaderApplication_HiltComponents.FragmentC.class
  )
  interface FragmentCBuilderModule {
    @Binds
    FragmentComponentBuilder bind(FragmentC.Builder builder);
  }

  /**
   * Installed only in FragmentC, so a ViewWithFragmentC always sits below a fragment's component
   * and sees fragment bindings.
   */
  @dagger.Module(
      subcomponents = ReaderApplication_HiltComponents.ViewWithFragmentC.class
  )
  interface ViewWithFragmentCBuilderModule {
    @Binds
    ViewWithFragmentComponentBuilder bind(ViewWithFragmentC.Builder builder);
  }

  /**
   * Per-activity component: it injects MainActivity through MainActivity_GeneratedInjector,
   * supplies default view-model factories to the activity, and implements the entry points through
   * which the fragment and view managers obtain child builders from it.
   */
  @Subcomponent(
      modules = {
          HiltWrapper_ActivityModule.class,
          HiltWrapper_DefaultViewModelFactories_ActivityModule.class,
          FragmentCBuilderModule.class,
          ViewCBuilderModule.class
      }
  )
  public abstract static class ActivityC implements MainActivity_GeneratedInjector,
      ActivityComponent,
      DefaultViewModelFactories.ActivityEntryPoint,
      HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
      FragmentComponentManager.FragmentComponentBuilderEntryPoint,
      ViewComponentManager.ViewComponentBuilderEntryPoint,
      GeneratedComponent {
    // Adds nothing of its own; every method comes from ActivityComponentBuilder, and that shared
    // interface is what ActivityComponentManager works with.
    @Subcomponent.Builder
    interface Builder extends ActivityComponentBuilder {
    }
  }

  /**
   * Fragment component; its only module lets views inside the fragment build a ViewWithFragmentC,
   * and FragmentEntryPoint gives fragments their default view-model factories.
   */
  @Subcomponent(
      modules = ViewWithFragmentCBuilderModule.class
  )
  public abstract static class FragmentC implements FragmentComponent,
      DefaultViewModelFactories.FragmentEntryPoint,
      ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends FragmentComponentBuilder {
    }
  }

  /**
   * Lists no modules, so a view's bindings come only from ActivityC and its ancestors.
   */
  @Subcomponent
  public abstract static class ViewC implements ViewComponent, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewComponentBuilder {
    }
  }

  /**
   * Lists no modules; its bindings come from FragmentC upward, so fragment-scoped objects are
   * visible to views inside fragments.
   */
  @Subcomponent
  public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }

  /**
   * One component per view model instance. Each BindsModule contributes that view model's binding,
   * and ViewModelFactoriesEntryPoint lets HiltViewModelFactory read those bindings to construct
   * the requested class. The view models listed here are the same set whose KeyModules appear in
   * ActivityRetainedC, so adding one means touching both lists.
   */
  @Subcomponent(
      modules = {
          BindEmailViewModel_HiltModules.BindsModule.class,
          BlacklistViewModel_HiltModules.BindsModule.class,
          BookDetailViewModel_HiltModules.BindsModule.class,
          BookReviewsViewModel_HiltModules.BindsModule.class,
          BookSearchViewModel_HiltModules.BindsModule.class,
          BookshelfViewModel_HiltModules.BindsModule.class,
          CheckUpdateViewModel_HiltModules.BindsModule.class,
          ComposeViewModel_HiltModules.BindsModule.class,
          ConversationViewModel_HiltModules.BindsModule.class,
          DeleteAccountViewModel_HiltModules.BindsModule.class,
          EditProfileViewModel_HiltModules.BindsModule.class,
          HelpCenterViewModel_HiltModules.BindsModule.class,
          HighlightListViewModel_HiltModules.BindsModule.class,
          HiltWrapper_HiltViewModelFactory_ViewModelModule.class,
          LexileTestViewModel_HiltModules.BindsModule.class,
          LibraryViewModel_HiltModules.BindsModule.class,
          LoginViewModel_HiltModules.BindsModule.class,
          MainViewModel_HiltModules.BindsModule.class,
          MembershipViewModel_HiltModules.BindsModule.class,
          MessagesNewViewModel_HiltModules.BindsModule.class,
          MessagesViewModel_HiltModules.BindsModule.class,
          NoteDetailViewModel_HiltModules.BindsModule.class,
          NotesViewModel_HiltModules.BindsModule.class,
          OrderHistoryViewModel_HiltModules.BindsModule.class,
          PdfReadViewModel_HiltModules.BindsModule.class,
          PostDetailViewModel_HiltModules.BindsModule.class,
          ProfileViewModel_HiltModules.BindsModule.class,
          ReaderRouteViewModel_HiltModules.BindsModule.class,
          ReaderViewModel_HiltModules.BindsModule.class,
          ReadingPreferencesViewModel_HiltModules.BindsModule.class,
          ReportViewModel_HiltModules.BindsModule.class,
          ReviewPracticeViewModel_HiltModules.BindsModule.class,
          ReviewsViewModel_HiltModules.BindsModule.class,
          SecurityPreviewViewModel_HiltModules.BindsModule.class,
          SettingsPasswordViewModel_HiltModules.BindsModule.class,
          SettingsPhoneViewModel_HiltModules.BindsModule.class,
          SettingsViewModel_HiltModules.BindsModule.class,
          SocialViewModel_HiltModules.BindsModule.class,
          StatsViewModel_HiltModules.BindsModule.class,
          TopicBlockViewModel_HiltModules.BindsModule.class,
          UserHomeViewModel_HiltModules.BindsModule.class,
          VocabCenterViewModel_HiltModules.BindsModule.class,
          WordDetailViewModel_HiltModules.BindsModule.class,
          WordSearchViewModel_HiltModules.BindsModule.class
      }
  )
  public abstract static class ViewModelC implements ViewModelComponent,
      HiltViewModelFactory.ViewModelFactoriesEntryPoint,
      GeneratedComponent {
    // Its methods come from ViewModelComponentBuilder, the type bound in ViewModelCBuilderModule.
    @Subcomponent.Builder
    interface Builder extends ViewModelComponentBuilder {
    }
  }

  /**
   * Lists no modules, so injected services get only bindings inherited from SingletonC.
   */
  @Subcomponent
  public abstract static class ServiceC implements ServiceComponent, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ServiceComponentBuilder {
    }
  }

  /**
   * Lives for an activity across configuration changes, per Hilt's ActivityRetainedComponent
   * contract. It holds the view-model KeyModules, the saved-state and retained-lifecycle modules,
   * and the builders for ActivityC and ViewModelC. Its entry points let ActivityComponentManager
   * fetch the activity builder and give access to the retained lifecycle.
   */
  @Subcomponent(
      modules = {
          BindEmailViewModel_HiltModules.KeyModule.class,
          BlacklistViewModel_HiltModules.KeyModule.class,
          BookDetailViewModel_HiltModules.KeyModule.class,
          BookReviewsViewModel_HiltModules.KeyModule.class,
          BookSearchViewModel_HiltModules.KeyModule.class,
          BookshelfViewModel_HiltModules.KeyModule.class,
          CheckUpdateViewModel_HiltModules.KeyModule.class,
          ComposeViewModel_HiltModules.KeyModule.class,
          ConversationViewModel_HiltModules.KeyModule.class,
          DeleteAccountViewModel_HiltModules.KeyModule.class,
          EditProfileViewModel_HiltModules.KeyModule.class,
          HelpCenterViewModel_HiltModules.KeyModule.class,
          HighlightListViewModel_HiltModules.KeyModule.class,
          HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
          HiltWrapper_SavedStateHandleModule.class,
          LexileTestViewModel_HiltModules.KeyModule.class,
          LibraryViewModel_HiltModules.KeyModule.class,
          LoginViewModel_HiltModules.KeyModule.class,
          MainViewModel_HiltModules.KeyModule.class,
          MembershipViewModel_HiltModules.KeyModule.class,
          MessagesNewViewModel_HiltModules.KeyModule.class,
          MessagesViewModel_HiltModules.KeyModule.class,
          NoteDetailViewModel_HiltModules.KeyModule.class,
          NotesViewModel_HiltModules.KeyModule.class,
          OrderHistoryViewModel_HiltModules.KeyModule.class,
          PdfReadViewModel_HiltModules.KeyModule.class,
          PostDetailViewModel_HiltModules.KeyModule.class,
          ProfileViewModel_HiltModules.KeyModule.class,
          ActivityCBuilderModule.class,
          ViewModelCBuilderModule.class,
          ReaderRouteViewModel_HiltModules.KeyModule.class,
          ReaderViewModel_HiltModules.KeyModule.class,
          ReadingPreferencesViewModel_HiltModules.KeyModule.class,
          ReportViewModel_HiltModules.KeyModule.class,
          ReviewPracticeViewModel_HiltModules.KeyModule.class,
          ReviewsViewModel_HiltModules.KeyModule.class,
          SecurityPreviewViewModel_HiltModules.KeyModule.class,
          SettingsPasswordViewModel_HiltModules.KeyModule.class,
          SettingsPhoneViewModel_HiltModules.KeyModule.class,
          SettingsViewModel_HiltModules.KeyModule.class,
          SocialViewModel_HiltModules.KeyModule.class,
          StatsViewModel_HiltModules.KeyModule.class,
          TopicBlockViewModel_HiltModules.KeyModule.class,
          UserHomeViewModel_HiltModules.KeyModule.class,
          VocabCenterViewModel_HiltModules.KeyModule.class,
          WordDetailViewModel_HiltModules.KeyModule.class,
          WordSearchViewModel_HiltModules.KeyModule.class
      }
  )
  public abstract static class ActivityRetainedC implements ActivityRetainedComponent,
      ActivityComponentManager.ActivityComponentBuilderEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
      GeneratedComponent {
    // Bound to ActivityRetainedComponentBuilder by ActivityRetainedCBuilderModule, which the
    // singleton component's builder entry point hands out.
    @Subcomponent.Builder
    interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  @Component(
      modules = {
          ApplicationContextModule.class,
          CloudBookUploadWorker_HiltModule.class,
          DatabaseModule.class,
          DictionaryModule.class,
          HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class,
          HiltWrapper_WorkerFactoryModule.class,
          NetworkModule.class,
          ActivityRetainedCBuilderModule.class,
          ServiceCBuilderModule.class,
          ReaderModule.class,
          WebSocketModule.class
      }
  )
  @Singleton
  public abstract static class SingletonC implements ReaderApplication_GeneratedInjector,
      ReviewModeManager.ReviewModeManagerEntryPoint,
      TtsManagerEntryPoint,
      FragmentGetContextFix.FragmentGetContextFixEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
      ServiceComponentManager.ServiceComponentBuilderEntryPoint,
      SingletonComponent,
      GeneratedComponent {
  }
}
